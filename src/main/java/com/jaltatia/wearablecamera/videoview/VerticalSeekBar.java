/*
 * Turns AbsSeekBar into a vertical bar. It swaps width and height when measuring and on size
 * changes, rotates the canvas before drawing, and maps touch y positions to progress itself.
 * Progress grows from the bottom of the padded track to the top, and the start and end of each
 * drag are reported to a SeekBarListener.
 */
package com.jaltatia.wearablecamera.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {
    private final int rotationAngle = -90;
    private Drawable thumb;
    private SeekBarListener seekBarListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps y inside the padded track linearly to progress, with 0 at the bottom and max at the
     * top; touches below or above the track are clamped. With height 200, padding of 10 at top and
     * bottom, and max 100, y = 100 gives (200 - 10 - 100) / 180 = 0.5, so progress is 50.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float progress;
        int height = this.getHeight();
        int trackHeight = height - this.getPaddingBottom() - this.getPaddingTop();
        int y = (int) event.getY();
        if (y > height - this.getPaddingBottom()) {
            progress = 0.0F;
        } else if (y < this.getPaddingTop()) {
            progress = 1.0F;
        } else {
            progress = (float) (height - this.getPaddingBottom() - y) / (float) trackHeight;
        }

        this.setProgress((int) ((float) this.getMax() * progress));
    }

    @Override
    public Drawable getThumb() {
        return this.thumb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the base class's horizontal drawing upright, and the shift
        // by -height brings it back inside the view's bounds.
        canvas.rotate(-90.0F);
        canvas.translate((float) (-this.getHeight()), 0.0F);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
        // The specs are passed in swapped and the measured result is swapped back, so the base
        // class measures a horizontal bar whose length becomes this view's height.
        super.onMeasure(hightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidht, int oldhight) {
        // The base class gets width and height swapped, to match the rotated drawing; the old
        // sizes are passed on unchanged.
        super.onSizeChanged(height, width, oldWidht, oldhight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isEnabled()) {
            // Action codes are MotionEvent DOWN 0, UP 1, MOVE 2 and CANCEL 3. UP applies the final
            // position and then takes CANCEL's path. While the bar is enabled, every event is
            // consumed.
            switch (event.getAction()) {
                case 0:
                    this.setPressed(true);
                    if (this.seekBarListener != null) {
                        this.seekBarListener.onTrackingStart();
                    }

                    this.updateProgressFromTouch(event);
                    break;
                case 1:
                    this.updateProgressFromTouch(event);
                    // falls through to finish tracking
                case 3:
                    if (this.seekBarListener != null) {
                        this.seekBarListener.onTrackingStop();
                    }

                    this.setPressed(false);
                    this.invalidate();
                    break;
                case 2:
                    this.updateProgressFromTouch(event);
                    if (this.getParent() != null) {
                        // Stops a scrolling parent from taking over the drag.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        return false;
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.seekBarListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Runs the size callback again after each change so the base class places its drawables
        // from the swapped dimensions; old sizes of zero are passed.
        super.setProgress(progress);
        this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }
}

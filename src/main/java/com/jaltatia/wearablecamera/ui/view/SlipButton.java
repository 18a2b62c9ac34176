/*
 * Slide toggle drawn from an on and an off background bitmap with a knob bitmap on top. A touch
 * that starts on the bitmap drags the knob with the finger. On release, the side of the bitmap's
 * midpoint decides the new state, and the listener is told only when the state changed. toggle and
 * setTurnOn change the state without telling the listener, then redraw.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.wearablecamera.R;

public class SlipButton extends View implements View.OnTouchListener {

	private boolean checked = false;
	private float downX = 0;

	/**
	 * Last touch x from DOWN or MOVE; onDraw follows it while dragging, and CANCEL decides the
	 * state from it.
	 */
	private float currentX = 0;

	private Rect onKnobRect;
	/**
	 * Resting spots of the knob: the left edge when off, flush right of the off bitmap when on; an
	 * off bitmap 100 wide with a knob 40 wide puts the on knob at 60.
	 */
	private Rect offKnobRect;

	private boolean dragging = false;

	/**
	 * Set by setOnStateListener even when it is given null, so notification also checks
	 * stateListener.
	 */
	private boolean hasListener = false;

	private OnSlipChangeListener stateListener;

	private Matrix matrix;

	private Bitmap onBitmap;
	private Bitmap offBitmap;

	private Bitmap knobBitmap;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		onBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.slip_on);
		offBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.slip_off);

		knobBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.slip_btn);

		offKnobRect = new Rect(0, 0, knobBitmap.getWidth(), knobBitmap.getHeight());
		onKnobRect = new Rect(offBitmap.getWidth() - knobBitmap.getWidth(), 0, offBitmap.getWidth(), knobBitmap.getHeight());
		// Registered as its own touch listener, so onTouch sees each event before onTouchEvent.
		this.setOnTouchListener(this);

		matrix = new Matrix();
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setOnStateListener(OnSlipChangeListener onChangedListener) {
		this.hasListener = true;
		this.stateListener = onChangedListener;
	}

	public final void toggle() {
		this.checked = !this.checked;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap currentBitmap;

		float drawStartPosition = 0;

		// Identity matrix: the backgrounds draw at the view's origin and ignore padding.
		matrix.reset();
		if (dragging) {
			// While dragging, the background follows the finger's half: with width 100, any x
			// below 50 shows off.
			int midian = onBitmap.getWidth() / 2;
			if (currentX < midian) {
				currentBitmap = offBitmap;
				canvas.drawBitmap(currentBitmap, matrix, null);
			} else {
				currentBitmap = onBitmap;
				canvas.drawBitmap(currentBitmap, matrix, null);
			}
			if (currentX >= onBitmap.getWidth()) {
				drawStartPosition = onBitmap.getWidth() - knobBitmap.getWidth() / 2;
			} else {
				// Centres the knob on the finger: a 40-wide knob at x 70 starts at 50. Past the
				// right edge it is set to width minus half the knob, then clamped below.
				drawStartPosition = currentX - knobBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {
				drawStartPosition = onKnobRect.left;
				currentBitmap = onBitmap;
				canvas.drawBitmap(currentBitmap, matrix, null);
			} else {
				drawStartPosition = offKnobRect.left;
				currentBitmap = offBitmap;
				canvas.drawBitmap(currentBitmap, matrix, null);
			}
		}
		// The clamp keeps the knob between 0 and width minus knob width, which is 60 in that
		// example.
		if (drawStartPosition < 0) {
			drawStartPosition = 0f;
		} else if (drawStartPosition >= onBitmap.getWidth() - knobBitmap.getWidth()) {
			drawStartPosition = onBitmap.getWidth() - knobBitmap.getWidth();
		}

		canvas.drawBitmap(knobBitmap, drawStartPosition, 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		widthSize = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
		} else {
			// Without an exact size, asks for the off bitmap plus padding, capped by the limit
			// under AT_MOST.
			int desired = getPaddingLeft() + offBitmap.getWidth()
					+ getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				widthSize = Math.min(desired, widthSize);
			} else {
				widthSize = desired;
			}
		}

		int heightSize = 0;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
		} else {
			int desired = getPaddingTop() + offBitmap.getHeight()
					+ getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				heightSize = Math.min(desired, heightSize);
			} else {
				heightSize = desired;
			}
		}

		setMeasuredDimension(widthSize, heightSize);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean isMove = false;

		if (isEnabled()) {
			// Uses the raw getAction, so pointer-indexed actions fall to the default case.
			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				currentX = event.getX();

				isMove = true;
				break;
			case MotionEvent.ACTION_DOWN:
				// A press outside the bitmap returns false and starts no drag.
				if (event.getX() > onBitmap.getWidth() ||
						event.getY() > onBitmap.getHeight()) {
					return false;
				}
				dragging = true;

				downX = event.getX();

				currentX = downX;

				isMove = true;
				break;
			case MotionEvent.ACTION_CANCEL:

				dragging = false;
				boolean lastChecked = checked;
				measure(0, 0);
				int judgementWidth = onBitmap.getWidth();

				// Cancel decides from the last tracked x and up decides from the event's own x;
				// with width 101 the threshold is 101 / 2 = 50.
				if (currentX >= judgementWidth / 2) {
					checked = true;
				} else {
					checked = false;
				}

				// Fires only when the state flipped.
				if (hasListener && lastChecked != checked && stateListener != null) {
					stateListener.onCheckedChanged(SlipButton.this, checked);
				}
				isMove = true;
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;

				boolean lastCheck = checked;
				measure(0, 0);
				judgementWidth = onBitmap.getWidth();

				if (event.getX() >= judgementWidth / 2) {
					checked = true;
				} else {
					checked = false;
				}
				if (hasListener && lastCheck != checked && stateListener != null) {
					stateListener.onCheckedChanged(SlipButton.this, checked);
				}

				isMove = true;
				break;
			default:
				// Other actions are also consumed and redrawn; when the view is disabled, nothing
				// is consumed or redrawn.
				isMove = true;
				break;
			}

		}

		if (isMove) {
			invalidate();
		}
		return isMove;
	}
	
	public void setTurnOn(boolean on) {
		checked = on;
		invalidate();
	}
}

package com.jaltatia.wearablecamera.ui.onboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the width it is given, less a padding, and takes the height that keeps the
 * video's width to height ratio.
 */
public class ScaledVideoView extends VideoView {
    private float videoRatio = 16f / 9f;
    private int widthPadding;

    public ScaledVideoView(Context context) {
        super(context);
    }

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param ratio the video's width divided by its height, for example 16/9
     */
    public void setVideoRatio(float ratio) {
        videoRatio = ratio;
        requestLayout();
    }

    /**
     * @param padding pixels taken off the width the parent offers
     */
    public void setWidthPadding(int padding) {
        widthPadding = padding;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;
        int height = (int) (width / videoRatio);
        setMeasuredDimension(width, height);
    }
}

package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

import com.jaltatia.wearablecamera.utils.Logger;

/**
 * An abstract {@link View.OnClickListener} that helps to
 * ignore click events that are too frequent.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final String TAG = ThrottledClickListener.class.getSimpleName();
    private static final long CLICK_THRESHOLD = 500;
    /**
     * Static, so the 500 ms window is shared by every instance: a click on one view blocks clicks
     * on all others.
     */
    public static long lastClickTime = 0;

    /**
     * Called when the throttled click event happens.
     * Sub-classes should override this method to implement their own behaviours.
     */
    public abstract void onThrottledClick();

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // Ignored clicks do not move lastClickTime, so the window counts from the last accepted
        // click.
        if (interval < CLICK_THRESHOLD) {
            Logger.info(TAG, "Ignore click event. Interval = " + interval);
            return;
        }
        lastClickTime = now;
        onThrottledClick();
    }
}

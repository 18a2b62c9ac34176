package com.jaltatia.wearablecamera.ui.live;

import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.wearablecamera.ui.view.TPModeLayout;

/**
 * Terminal live mode installed when the fragment is destroyed; all callbacks are no-ops.
 */
public class BurstLiveMode extends LivePresenter {

    public BurstLiveMode(LiveSession model) {
        super(model);
    }

    @Override
    public final void start() {
    }

    @Override
    public final void onModeSelected(TPModeLayout view, int pos, String value) {
    }

    @Override
    public final void onModeConfirmed(TPModeLayout view, int pos, String value, int pos2,
            String value2) {
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void onLongPressTick() {
    }

    @Override
    public final void onLongPressStart() {
    }

    @Override
    public final void onLongPressEnd() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public String toString() {
        return BurstLiveMode.class.getSimpleName();
    }
}

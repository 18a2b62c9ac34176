package com.jaltatia.wearablecamera.ui.live;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;

/**
 * Loading state for the live presenter.
 * 
 */
public class LoadingLiveMode extends LivePresenter {
    /**
     * Non-null while the spinner runs. start() creates one only when none is running, and
     * hideLoading() resets it to null.
     */
    private Animation loadingAnim;

    /** Bitfield used to track initial state loading. */
    private int initialFlags = 0;

    /** Flags set when the preview and the status events have arrived. */
    int previewFlag = 1;
    int statusFlag = 2;
    int allFlags = previewFlag | statusFlag;

    /**
     * Holds previewFlag (1) and statusFlag (2). Loading is ready when it equals allFlags (3).
     */
    int readyFlags;
    /**
     * May be null. The subscribers then record their bits without notifying anyone.
     */
    ReadyListener readyListener;

    /** Registered subscriber for {@link Counters} events. */
    private Object statusSubscriber = new StatusEventSubscriber(this);

    /** Registered subscriber for {@link TaskPair} events. */
    private Object previewSubscriber = new PreviewEventSubscriber(this);

    /**
     * Construct state with a reference to initialize from.
     * 
     * @param model reference to grab initial state from
     */
    public LoadingLiveMode(LiveSession model) {
        super(model);
    }

    /**
     * Remove loading animation from the view.
     */
    private void hideLoading() {
        model.view.getProgressImage().clearAnimation();
        model.view.getProgressImage().setVisibility(View.GONE);
        if (loadingAnim != null) {
            loadingAnim.cancel();
            loadingAnim = null;
        }
    }

    @Override
    public final void start() {
        // Resetting to 0 makes every start wait for both events again.
        readyFlags = initialFlags;

        if (loadingAnim == null) {
            loadingAnim = AnimationUtils.loadAnimation(model.context, R.anim.round_loading);
            loadingAnim.setDuration(1000);
            model.view.getProgressImage().setVisibility(View.VISIBLE);
            model.view.getProgressImage().startAnimation(loadingAnim);
        }

        // Both subscribers stay registered until prepare(). stop() and destroy() only hide the
        // spinner.
        model.coreApi.getDeviceMonitor().postDirectLater(statusSubscriber);
        model.coreApi.getDeviceMonitor().postDirectAgain(previewSubscriber);

        // Put the camera in the current mode
        model.camera.getStatus().selectAndApply(model.currentState.state, new ModeChangeCallback(this));

        model.coreApi.getDeviceMonitor().refreshNow();
        model.coreApi.getDeviceMonitor().refreshStatistics();

        // keepAlive changes only for "on" or "off". Any other value keeps the previous setting.
        Setting setting = model.coreApi.getSystemModule().getQueue().getSize();
        if ("off".equals(setting.getValue())) {
            model.currentState.keepAlive = false;
        } else if ("on".equals(setting.getValue())) {
            model.currentState.keepAlive = true;
        }
    }

    /**
     * Register to receive a notification when to all init subtasks are complete.
     * 
     * @param listener listener to be notified
     */
    public final void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    @Override
    public final void onModeSelected(TPModeLayout view, int pos, String value) {
    }

    @Override
    public final void onModeConfirmed(TPModeLayout view, int pos, String value, int pos2, String value2) {
    }

    @Override
    public final void prepare() {
        // This unregisters the same two subscribers that start() registered.
        model.coreApi.getDeviceMonitor().postSafeLater(statusSubscriber);
        model.coreApi.getDeviceMonitor().postSafeAgain(previewSubscriber);
        hideLoading();
    }

    @Override
    public final void stop() {
        hideLoading();
    }

    @Override
    public final void destroy() {
        hideLoading();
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
        return LoadingLiveMode.class.getSimpleName();
    }
}

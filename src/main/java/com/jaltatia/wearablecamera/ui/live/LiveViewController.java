/*
 * Forwards clicks, touches, long-press events and mode-list selections from the live screen to
 * whichever LivePresenter is held in strategy. init must run before any of them, since it creates
 * the first presenter, a DefaultLiveMode. Each switch replaces strategy with strategy.then(next),
 * where next is built on the current presenter's model, so the model carries across modes;
 * setEnabledState(true) installs a LoadingLiveMode whose ModeCallback later moves on to
 * MainLiveMode.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.ui.view.LongPressCallback;
import com.jaltatia.wearablecamera.ui.view.OnModeSelectListener;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;

public final class LiveViewController implements View.OnClickListener, View.OnTouchListener, LongPressCallback,
                                                 OnModeSelectListener {
    /**
     * Package-visible so ModeCallback can replace it when loading completes.
     */
    LivePresenter strategy;


    /**
     * Both static hooks are empty.
     */
    public static void reset() {
    }

    public static void release() {
    }


    /**
     * Initializes controller.
     *
     * @param coreApi
     *         The device context passed to the presenter.
     */
    public final void init(final Context context, final DeviceContext coreApi, final LiveView view) {
        strategy = new DefaultLiveMode(context, view, coreApi);
    }


    @Override
    public final void onModeSelected(final TPModeLayout layout, final int position, final String text) {
        strategy.onModeSelected(layout, position, text);
    }

    @Override
    public final void onModeConfirmed(final TPModeLayout layout, final int position, final String value, final int x, final String y) {
        strategy.onModeConfirmed(layout, position, value, x, y);
    }


    /**
     * Passing false leaves the current presenter in place.
     */
    public final void setEnabledState(final boolean enabled) {
        if (enabled) {
            final LoadingLiveMode mode = new LoadingLiveMode(strategy.getModel());
            mode.setReadyListener(new ModeCallback(this));

            strategy = strategy.then(mode);
        }
    }

    public final void switchToNormal() {
        strategy = strategy.then(new NormalLiveMode(strategy.getModel()));
    }

    public final void switchToBurst() {
        strategy = strategy.then(new BurstLiveMode(strategy.getModel()));
    }

    public final void stop() {
        strategy.stop();
    }

    @Override
    public final void onLongPressTick() {
        strategy.onLongPressTick();
    }

    @Override
    public final void onLongPressStart() {
        strategy.onLongPressStart();
    }

    @Override
    public final void onLongPressEnd() {
        strategy.onLongPressEnd();
    }

    public final void destroy() {
        strategy.destroy();
    }


    @Override
    public final void onClick(final View v) {
        strategy.onClick(v);
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return strategy.onTouch(v, event);
    }

}

/*
 * Abstract base for live-view presenters, which handle clicks, touches, long presses and mode
 * selection and keep the LiveSession they were built with. Subclasses supply the destroy, prepare,
 * start and stop steps.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.LongPressCallback;
import com.jaltatia.wearablecamera.ui.view.OnModeSelectListener;

public abstract class LivePresenter implements View.OnClickListener, View.OnTouchListener, LongPressCallback, OnModeSelectListener {
    protected static String CLASS_TAG = LivePresenter.class.getSimpleName();
    LiveSession model;

    public abstract void destroy();

    public abstract void prepare();

    public abstract void start();

    public abstract void stop();

    public LivePresenter(LiveSession model) {
        this.model = model;
    }

    /**
     * Runs prepare on this presenter and start on the given one, then returns the given one so
     * calls can be chained.
     */
    public final LivePresenter then(LivePresenter livePresenter) {
        prepare();
        livePresenter.start();
        return livePresenter;
    }

    public final LiveSession getModel() {
        return this.model;
    }
}

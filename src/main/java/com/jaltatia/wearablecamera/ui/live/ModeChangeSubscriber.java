/*
 * Handles a ModeChangedEvent by passing the model's current state name to the main presenter's
 * requestStop.
 */
package com.jaltatia.wearablecamera.ui.live;

public final class ModeChangeSubscriber {
    final MainLiveMode presenter;

    ModeChangeSubscriber(final MainLiveMode presenter) {
        this.presenter = presenter;
    }


    public final void onEventMainThread(final ModeChangedEvent event) {
        presenter.requestStop(presenter.model.currentState.state);
    }
}

/*
 * Handles a ReloadEvent by showing the presenter's space error first, then requesting a stop for
 * the model's current state name.
 */
package com.jaltatia.wearablecamera.ui.live;

public final class RefreshSubscriber {
    final MainLiveMode presenter;

    RefreshSubscriber(final MainLiveMode presenter) {
        this.presenter = presenter;
    }


    public final void onEventMainThread(final ReloadEvent reloadEvent) {
        presenter.showSpaceError();
        presenter.requestStop(presenter.model.currentState.state);
    }
}

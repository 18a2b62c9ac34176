package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.TaskInfoEvent;
import com.jaltatia.wearablecamera.utils.Logger;

public final class ConnectionSubscriber {
    final MainLiveMode presenter;

    ConnectionSubscriber(final MainLiveMode presenter) {
        this.presenter = presenter;
    }

    public final void onEventMainThread(final TaskInfoEvent event) {
        // The state listener is removed before the check, so it is gone even when the preview restart
        // is skipped.
        presenter.unregisterStateListener();

        // The preview restarts only when not paused, not auto-starting, and the current state allows a
        // mode switch.
        if (!presenter.paused && !presenter.model.autoStart && presenter.model.currentState.modeSwitchable) {
            Logger.flush();
            presenter.restartPreview();
        } else {
            Logger.flush();
        }
    }
}

package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.Counters;

final class LiveSettingsSubscriber {
    final MainLiveMode owner;

    LiveSettingsSubscriber(MainLiveMode owner) {
        this.owner = owner;
    }

    /**
     * Counter fields go into differently named state fields. dirty is cleared before syncStatus
     * and the mode refresh run.
     */
    public final void onEventMainThread(Counters counters) {
        owner.presenter.state.pendingId = counters.successCount;
        owner.presenter.state.pendingType = counters.failureCount;
        owner.presenter.state.retryCount = counters.pendingCount;
        owner.presenter.state.dirty = false;

        owner.syncStatus();

        owner.handleModeChange(owner.presenter.state, false);
    }
}

package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.Counters;

public final class LiveSettingsSubscriber {
    final MainLiveMode owner;

    LiveSettingsSubscriber(MainLiveMode owner) {
        this.owner = owner;
    }

    /**
     * Counter fields go into differently named state fields. dirty is cleared before clearAwaitingModeSwitch
     * and the mode refresh run.
     */
    public final void onEventMainThread(Counters counters) {
        owner.model.currentState.pendingId = counters.successCount;
        owner.model.currentState.pendingType = counters.failureCount;
        owner.model.currentState.retryCount = counters.pendingCount;
        owner.model.currentState.dirty = false;

        owner.clearAwaitingModeSwitch();

        owner.handleModeChange(owner.model.currentState, false);
    }
}

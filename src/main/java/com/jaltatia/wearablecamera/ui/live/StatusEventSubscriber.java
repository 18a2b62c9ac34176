package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.Counters;

/**
 * Recording status event handler. Initialize state based on this event info.
 */
public final class StatusEventSubscriber {
    final LoadingLiveMode owner;

    StatusEventSubscriber(LoadingLiveMode parent) {
        owner = parent;
    }

    /**
     * The three counters are copied before the status bit is set. onReady fires on whichever of
     * the two events arrives second, and again on each later event while both bits stay set.
     */
    public final void onEventMainThread(Counters data) {
        owner.model.currentState.pendingId = data.successCount;
        owner.model.currentState.pendingType = data.failureCount;
        owner.model.currentState.retryCount = data.pendingCount;

        // Check readiness
        owner.readyFlags |= owner.statusFlag;

        // Send ready callback when all preparations are complete
        if (owner.readyFlags == owner.allFlags && null != owner.readyListener) {
            owner.readyListener.onReady();
        }
    }
}

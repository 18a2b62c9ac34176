package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.TaskPair;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;

/**
 * Device status event handler. Check for initial load completion.
 */
public final class PreviewEventSubscriber {
    final LoadingLiveMode owner;

    PreviewEventSubscriber(LoadingLiveMode parent) {
        owner = parent;
    }

    /**
     * The view is updated before the bit is set, so the update happens even when no listener is
     * registered.
     */
    public final void onEventMainThread(TaskPair taskflags) {
        StatusFlags data = taskflags.second;
        owner.model.view.updateBattery(data);

        // Check readiness
        owner.readyFlags |= owner.previewFlag;

        // Send ready callback when all preparations are complete
        if (owner.readyFlags == owner.allFlags && null != owner.readyListener) {
            owner.readyListener.onReady();
        }
    }
}

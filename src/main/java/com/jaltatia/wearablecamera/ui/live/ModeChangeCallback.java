package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.beans.SettingCallback;

/**
 * Mode change result handler; the result is ignored.
 */
final class ModeChangeCallback implements SettingCallback {
    final LoadingLiveMode owner;

    ModeChangeCallback(LoadingLiveMode parent) {
        owner = parent;
    }

    /**
     * The result code is discarded. Readiness depends only on the two subscribed events.
     */
    @Override
    public final void onResult(int result) {
    }
}

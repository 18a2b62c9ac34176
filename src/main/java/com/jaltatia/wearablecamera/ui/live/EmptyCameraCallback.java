/*
 * A SettingCallback that keeps a reference to its MainLiveMode presenter but takes no action when
 * a result arrives.
 */
package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.beans.SettingCallback;

final class EmptyCameraCallback implements SettingCallback {

    final MainLiveMode presenter;


    EmptyCameraCallback(MainLiveMode liveMode) {
        this.presenter = liveMode;
    }


    @Override
    public final void onResult(final int flag) {
        // The result is ignored.
    }
}

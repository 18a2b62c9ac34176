/*
 * Timeout listener attached to each connect loading dialog; on timeout it only logs a warning
 * under the fragment's tag and changes no state.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import com.jaltatia.wearablecamera.ui.view.TimeoutListener;
import com.jaltatia.wearablecamera.utils.Logger;

final class TimeoutCallback implements TimeoutListener {
    final DeviceListFragment fragment;

    TimeoutCallback(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onTimeout() {
        Logger.warn(DeviceListFragment.TAG, "onTimeout");
    }
}

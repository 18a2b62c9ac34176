/*
 * Closes the fragment's no-device dialog when its second button is pressed, and does nothing else.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

class NoDeviceDismissListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    NoDeviceDismissListener(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        this.fragment.noDeviceDialog.dismiss();
    }
}

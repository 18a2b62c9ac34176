/*
 * Alert button handler that opens the password dialog for the device list's selected device using
 * its SSID; selectedDevice must be non-null when clicked.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class StartConnectListener implements AlertButtonListener {
    final DeviceListFragment fragment;

    StartConnectListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View v) {
        fragment.showPasswordDialog(fragment.getActivity(), fragment.selectedDevice.ssid);
    }
}

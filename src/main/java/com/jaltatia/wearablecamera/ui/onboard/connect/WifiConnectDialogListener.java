/*
 * Button handler that opens ScanDeviceFragment's connect dialog for the SSID of the currently
 * selected scan result.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class WifiConnectDialogListener implements AlertButtonListener {
    final ScanDeviceFragment owner;

    WifiConnectDialogListener(ScanDeviceFragment frag) {
        owner = frag;
    }

    public final void onButtonClick(TPAlertDialog tpalertdialog, View view) {
        // selectedResult is dereferenced directly here, so it must be set before this button can
        // be pressed.
        owner.showConnectDialog(owner.getActivity(), owner.selectedResult.SSID);
    }
}

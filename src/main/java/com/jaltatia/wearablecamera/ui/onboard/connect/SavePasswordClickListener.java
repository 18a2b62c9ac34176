/*
 * Connect button of ScanDeviceFragment's password dialog. When a scan result is selected, it
 * prepares the fragment, starts a Wi-Fi connection to that SSID with the trimmed password, stores
 * the returned id in remoteId and shows the scanning dialog. Clicks with nothing selected do
 * nothing.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.device.WifiDeviceManager;

final class SavePasswordClickListener implements android.view.View.OnClickListener {
    final ScanDeviceFragment owner;

    SavePasswordClickListener(ScanDeviceFragment frag) {
        owner = frag;
    }

    public final void onClick(View view) {
        if (owner.selectedResult != null) {
            owner.prepareConnect();
            // trim() removes leading and trailing whitespace from the typed password before it is
            // sent.
            String s = owner.connectDialog.getPasswordField().getText().toString().trim();
            owner.remoteId = WifiDeviceManager.getInstance().connectWifi(owner.selectedResult.SSID, s);
            owner.showScanningDialog();
        }
    }
}

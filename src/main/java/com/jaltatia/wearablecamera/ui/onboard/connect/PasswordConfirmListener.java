/*
 * Handles the password dialog's confirm button: when a device is selected, it marks the attempt as
 * a password retry and reconnects using the trimmed text.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

final class PasswordConfirmListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    PasswordConfirmListener(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        if (this.fragment.selectedDevice != null) {
            // With authRetry true, a further ERROR_AUTH shows the authentication-failed dialog
            // instead of reopening the password prompt.
            this.fragment.authRetry = true;
            String password = this.fragment.passwordDialog.getPasswordField().getText().toString().trim();
            this.fragment.connectDevice(this.fragment.selectedDevice.ssid, password);
        }
    }
}

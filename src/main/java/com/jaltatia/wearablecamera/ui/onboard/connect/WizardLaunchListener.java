/*
 * Handles the no-device dialog's first button: it closes the dialog and opens the wizard at step
 * "wizard_1".
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.onboard.WizardActivity;

final class WizardLaunchListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    WizardLaunchListener(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        this.fragment.noDeviceDialog.dismiss();
        // selectedDevice is the device last tapped or long-pressed. A smart charger gets
        // key_is_camera false and any other device true, and both branches use openWizard's
        // left-slide transition.
        if (this.fragment.selectedDevice.isSmartCharger()) {
            Activity chargerActivity = this.fragment.getActivity();
            Intent chargerIntent = new Intent(chargerActivity, WizardActivity.class);
            chargerIntent.putExtra("key_action", "wizard_1");
            chargerIntent.putExtra("key_is_camera", false);
            this.fragment.startActivity(chargerIntent);
            chargerActivity.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
        } else {
            Activity cameraActivity = this.fragment.getActivity();
            Intent cameraIntent = new Intent(cameraActivity, WizardActivity.class);
            cameraIntent.putExtra("key_action", "wizard_1");
            cameraIntent.putExtra("key_is_camera", true);
            this.fragment.startActivity(cameraIntent);
            cameraActivity.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
        }
    }
}

/*
 * Button handler for the device list screen's alert dialogs: pressing the button only dismisses
 * the dialog passed in, with no further action on the fragment.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class DismissClickListener implements AlertButtonListener {
    final DeviceListFragment fragment;

    DismissClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View v) {
        dialog.dismiss();
    }
}

package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class ConfirmClickListener implements AlertButtonListener {
    final DeviceListFragment fragment;

    ConfirmClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View v) {
        // Logs the fragment state, then deletes whichever device selectedDevice holds when the
        // button is clicked; the dialog dismisses itself afterwards.
        fragment.logState();
        fragment.deleteDevice(fragment.selectedDevice);
    }
}

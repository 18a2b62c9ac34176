/*
 * OK-button handler for the temperature warning dialog. It dismisses the manager's dialog, which
 * the manager keeps and shows again on a later warning.
 */
package com.jaltatia.wearablecamera.ui;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

/**
 * Close the warning dialog.
 */
final class TemperatureDialogClickListener implements AlertButtonListener {

    final TemperatureWarningManager manager;

    TemperatureDialogClickListener(TemperatureWarningManager m) {
        manager = m;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View button) {
        manager.busyDialog.dismiss();
    }
}

/*
 * Alert button listener for HintDetailFragment's problem dialog; a click on its button dismisses
 * the dialog that was clicked.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class OkDialogListener implements AlertButtonListener {
    final HintDetailFragment fragment;

    OkDialogListener(HintDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(TPAlertDialog dialog, View view) {
        dialog.dismiss();
    }
}

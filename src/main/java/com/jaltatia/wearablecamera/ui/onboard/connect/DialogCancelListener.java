/*
 * Cancel button of WifiSetupFragment's lose-connection dialog. It only dismisses the dialog, so
 * the connection is not retried and the form stays as it was.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class DialogCancelListener implements AlertButtonListener {

    final WifiSetupFragment fragment;

    DialogCancelListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertdialog, View view) {
        alertdialog.dismiss();
    }
}

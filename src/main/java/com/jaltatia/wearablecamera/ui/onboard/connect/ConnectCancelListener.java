/*
 * Handles the confirm button of WifiSetupFragment's lose-connection dialog: it closes the dialog
 * and asks the presenter to retry the connection.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class ConnectCancelListener implements AlertButtonListener {

    final WifiSetupFragment fragment;

    ConnectCancelListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertdialog, View view) {
        alertdialog.dismiss();
        // The presenter is used here without a null check, so this button must only be reachable
        // while the fragment has not been destroyed.
        fragment.presenter.retryConnect();
    }
}

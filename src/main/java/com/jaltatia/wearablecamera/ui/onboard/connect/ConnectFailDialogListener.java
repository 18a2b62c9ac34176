/*
 * Handles the reconnect button of WifiSetupFragment's connect-failure dialog. It closes the dialog
 * and then restarts onboarding as a fresh OnboardActivity task.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class ConnectFailDialogListener implements AlertButtonListener {

    final WifiSetupFragment fragment;

    ConnectFailDialogListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertdialog, View view) {
        alertdialog.dismiss();
        // restartOnboarding dereferences the activity, and getActivity() returns null after
        // detach. This depends on the fragment dismissing the dialog in onDestroyView and
        // onDestroy.
        WifiSetupFragment.restartOnboarding(fragment.getActivity());
    }
}

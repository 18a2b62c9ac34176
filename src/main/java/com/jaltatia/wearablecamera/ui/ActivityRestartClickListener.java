/*
 * Handler for the busy dialog's OK button. It restarts the task at onboarding through the
 * activity, which first dismisses the dialog and drops it.
 */
package com.jaltatia.wearablecamera.ui;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

/**
 * Event handler for onboarding restart
 */
final class ActivityRestartClickListener implements AlertButtonListener {


    final BaseActivity activity;

    ActivityRestartClickListener(BaseActivity a) {
        activity = a;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View button) {
        activity.restartToOnboarding();
    }
}

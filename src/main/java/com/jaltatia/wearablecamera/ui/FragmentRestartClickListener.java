/*
 * Handler for the busy dialog's OK button. It restarts the task at onboarding through the
 * fragment, which first dismisses the dialog and drops it.
 */
package com.jaltatia.wearablecamera.ui;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

/**
 * Event handler for onboarding restart
 */
final class FragmentRestartClickListener implements AlertButtonListener {


    final BaseFragment fragment;

    FragmentRestartClickListener(BaseFragment f) {
        fragment = f;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View button) {
        fragment.restartToOnboarding();
    }
}

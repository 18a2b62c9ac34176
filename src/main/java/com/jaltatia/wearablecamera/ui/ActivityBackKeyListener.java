/*
 * Key listener for the activity's busy dialog. A back key event reaching the dialog restarts the
 * task at onboarding and is consumed. Any other key is returned unhandled, so the dialog processes
 * it.
 */
package com.jaltatia.wearablecamera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * listen the back key pressed event
 */
final class ActivityBackKeyListener implements DialogInterface.OnKeyListener {


    final BaseActivity activity;

    ActivityBackKeyListener(BaseActivity a) {
        activity = a;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.restartToOnboarding();
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Key listener for the fragment's busy dialog. A back key event restarts the task at onboarding
 * through the fragment and is consumed. Any other key is returned unhandled, so the dialog
 * processes it.
 */
package com.jaltatia.wearablecamera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * listen the back key pressed event
 */
final class FragmentBackKeyListener implements DialogInterface.OnKeyListener {


    final BaseFragment fragment;

    FragmentBackKeyListener(BaseFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.restartToOnboarding();
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Button handler that dismisses the alert dialog passed to each click, whichever view was clicked.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

final class DismissListener implements AlertButtonListener {
    final UpdateDialog dialog;

    DismissListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}

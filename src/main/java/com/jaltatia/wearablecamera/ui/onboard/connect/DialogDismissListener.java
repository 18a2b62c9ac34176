/*
 * Button listener for a dialog owned by ScanDeviceFragment. Pressing the button only dismisses
 * that dialog and changes nothing in the owning fragment.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class DialogDismissListener implements AlertButtonListener {
    final ScanDeviceFragment owner;

    DialogDismissListener(ScanDeviceFragment frag) {
        owner = frag;
    }

    @Override
    public final void onButtonClick(TPAlertDialog tpAlertDialog, View view) {
        tpAlertDialog.dismiss();
    }
}

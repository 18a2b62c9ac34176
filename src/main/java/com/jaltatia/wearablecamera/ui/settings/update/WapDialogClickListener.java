/*
 * Handles the confirm button of the non-wifi dialog by making the same choice showDownloadDialog
 * makes on wifi. It starts a new download when pendingDownload is set and otherwise sends the
 * download action.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class WapDialogClickListener implements AlertButtonListener {

    private final UpdateDownloadController controller;

    WapDialogClickListener(UpdateDownloadController controller) {
        this.controller = controller;
    }

    @Override
    public final void onButtonClick(TPAlertDialog which, View v) {
        if (controller.pendingDownload) {
            controller.startDownload();
        } else {
            controller.sendDownloadAction();
        }
    }
}

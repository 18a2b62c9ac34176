/*
 * Forwards progress payloads from the account listener registered in
 * UpdateInstallController.onAttach to that controller's upload dialog.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import com.jaltatia.wearablecamera.core.UploadEvent;

public final class InstallProgressSubscriber {

    private final UpdateInstallController controller;

    InstallProgressSubscriber(UpdateInstallController controller) {
        this.controller = controller;
    }

    public final void onEventMainThread(UploadEvent event) {
        switch (event.event) {
            // 上传进度更新
            case 24579: {
                // The dialog exists only between showProgressDialog and dismissProgressDialog, so
                // progress arriving outside that window is dropped.
                if (controller.progressDialog != null) {
                    controller.progressDialog.setProgress(event.payload);
                }
                break;
            }
        }
    }
}

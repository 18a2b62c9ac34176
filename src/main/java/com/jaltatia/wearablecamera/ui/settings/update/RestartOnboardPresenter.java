/*
 * Final update step. On attach it shows an alert saying the camera or dock upload succeeded.
 * Either the alert's button or the screen's update button restarts the app at OnboardActivity. The
 * alert is built once per attach and is dismissed and dropped in onDetach.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

public final class RestartOnboardPresenter extends BaseUpdateController {
    private TPAlertDialog dialog;

    public RestartOnboardPresenter(UpdateParams params) {
        super(params);
    }

    final void restartOnboarding() {
        Activity activity = (Activity) params.context;
        // makeRestartActivityTask clears the existing task so that OnboardActivity becomes its
        // root; finish then closes this activity.
        activity.startActivity(Intent.makeRestartActivityTask(
                new ComponentName(activity.getApplicationContext(), OnboardActivity.class)
        ));
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    @Override
    public final void onAttach() {
        params.device.setStatusText(params.context.getString(R.string.setting_update_connect_device));
        if (dialog == null) {
            dialog = new TPAlertDialog(params.context, 0, 0)
            .setFirstButtonTextRes(R.string.setting_dialog_btn_positive)
            .setFirstButtonListener(new RestartDialogListener(this, (byte) 0));
            // Any updateType other than firmware_cam, including null, gets the dock message.
            if ("firmware_cam".equals(params.updateInfo.updateType)) {
                dialog.setMessageRes(R.string.setting_dialog_msg_camera_upload_succ);
            } else {
                dialog.setMessageRes(R.string.setting_dialog_msg_dock_upload_succ);
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public final void onDetach() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final void onClick(View v) {
        restartOnboarding();
    }
}

/*
 * Non-cancelable two-button prompt built on TPAlertDialog. The cancel button only dismisses it,
 * and the update button is wired to an ActionForwarder. onConfirm opens AppSettingActivity with
 * the stored action and device info.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;
import com.jaltatia.wearablecamera.ui.settings.AppSettingActivity;

public final class UpdateDialog extends TPAlertDialog {
    private LatestDevInfo devInfo;
    private String action = "default";

    public UpdateDialog(Context context, int messageRes, String action, LatestDevInfo devInfo) {
        super(context, 0, 1);
        this.devInfo = devInfo;
        this.action = action;
        // Back presses and outside touches are both ignored, so a button has to be used.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setMessageRes(messageRes);
        firstButton.setText(R.string.cancel);
        setFirstButtonListener(new DismissListener(this));
        setSecondButtonTextRes(R.string.update);
        setSecondButtonListener(new ActionForwarder(this));
    }

    /**
     * The LatestDevInfo goes under key_latest_dev_info, so the receiving activity must read that
     * key. The slide transition is applied only when the dialog's context is an Activity.
     */
    protected final void onConfirm() {
        Intent intent = new Intent(getContext(), AppSettingActivity.class);
        intent.setAction(this.action);
        intent.putExtra("key_latest_dev_info", this.devInfo);
        Context context = getContext();
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
        }
    }
}

/*
 * Handler that ends the factory reset: the RESTART_TO_ONBOARD message posted 10 s after a
 * successful reset hides loading and restarts the task at onboarding. If the host activity is gone
 * it only flushes the log and drops the message; other codes are ignored.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.utils.Logger;

final class RestartHandler extends Handler {
    final static int RESTART_TO_ONBOARD = 100;
    final BaseSettingFragment owner;

    RestartHandler(BaseSettingFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        BaseActivity activity = owner.settingsHost.getHostActivity();
        if (null == activity) {
            String tag = BaseSettingFragment.TAG;
            Logger.flush();
            return;
        }

        switch (msg.what) {
            case RESTART_TO_ONBOARD: {
                String tag = BaseSettingFragment.TAG;
                Logger.flush();
                owner.settingsHost.hideLoading();
                owner.restartToOnboard(activity);
            }
            break;
        }
    }
}

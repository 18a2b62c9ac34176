/*
 * Confirm-dialog listener for turning loop on. The second button applies the stored Setting as
 * "on" through toggleSetting, whose result reaches the page's onResult; any other button flips the
 * pending switch back off and sends nothing.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.view.View;

import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class LoopConfirmListener implements AlertButtonListener {
    final Setting setting;
    final CameraSettingFragment page;

    LoopConfirmListener(CameraSettingFragment page, Setting setting) {
        this.page = page;
        this.setting = setting;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dlg, View button) {
        if (dlg.getSecondButton() == button) {
            page.toggleSetting(setting, true);
        } else if (page.getPendingSwitch() != null) {
            page.getPendingSwitch().toggle();
        }
    }
}

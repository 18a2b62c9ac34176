/*
 * Confirm-dialog listener for turning the timestamp switch on while adjust is on. The second
 * button shows loading and sends setMode(true) tagged with sessionId, answered in onResultEvent;
 * any other button flips the pending switch back off.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class TimestampConfirmListener implements AlertButtonListener {
    final boolean enable;
    final CameraSettingFragment page;
    TimestampConfirmListener(CameraSettingFragment page) {
        this.page = page;
        this.enable = true;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dlg, View button) {
        if (dlg.getSecondButton() == button) {
            page.refreshHost();
            page.getConfigManager().setMode(enable,
                    page.sessionId);
        } else if (page.getPendingSwitch() != null) {
            page.getPendingSwitch().toggle();
        }
    }
}

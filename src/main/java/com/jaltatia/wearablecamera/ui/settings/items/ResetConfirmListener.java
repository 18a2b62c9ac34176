/*
 * Reset dialog listener: the second button shows loading and calls the page's loadDefaults to send
 * the reset; the first button does nothing here.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class ResetConfirmListener implements AlertButtonListener {
    final BaseSettingFragment owner;

    ResetConfirmListener(BaseSettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dlg, View button) {
        if (dlg.getSecondButton() == button) {
            owner.settingsHost.showLoading();
            owner.loadDefaults();
        }
    }
}

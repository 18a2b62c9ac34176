/*
 * Cancel button of the device-not-found dialog; it only closes the dialog held by
 * AppUpdatePresenter.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.view.View;

final class WizardDialogCancelListener implements View.OnClickListener {
    final AppUpdatePresenter presenter;

    WizardDialogCancelListener(AppUpdatePresenter appUpdatePresenter) {
        presenter = appUpdatePresenter;
    }

    @Override
    public final void onClick(View v) {
        presenter.wizardDialog.dismiss();
    }
}

/*
 * OK button of the device-not-found dialog: closes it and starts the setup wizard, with isCamera
 * false for a smart charger and true for any other device.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.view.View;

final class WizardDialogOkListener implements View.OnClickListener {
    final AppUpdatePresenter presenter;

    WizardDialogOkListener(AppUpdatePresenter appUpdatePresenter) {
        presenter = appUpdatePresenter;
    }

    @Override
    public final void onClick(View v) {
        presenter.wizardDialog.dismiss();
        if (presenter.params.device.getDeviceInfo().isSmartCharger()) {
            presenter.startWizard(false);
        } else {
            presenter.startWizard(true);
        }
    }
}

/*
 * Forwards the restart dialog's button press to RestartOnboardPresenter.restartOnboarding.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class RestartDialogListener implements AlertButtonListener {
    final RestartOnboardPresenter presenter;

    private RestartDialogListener(RestartOnboardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View btn) {
        presenter.restartOnboarding();
    }

    /**
     * The byte argument is ignored; this overload is the one that other classes in the package can
     * call.
     */
    RestartDialogListener(RestartOnboardPresenter presenter, byte unused) {
        this(presenter);
    }
}

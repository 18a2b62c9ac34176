/*
 * Binds the firmware alert's button to a MainLiveMode presenter.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

/**
 * Alert button handler. It dismisses the firmware dialog first, then opens the firmware settings.
 */
final class ViewActionListener implements AlertButtonListener {
    final MainLiveMode presenter;

    private ViewActionListener(final MainLiveMode presenter) {
        this.presenter = presenter;
    }

    /**
     * The byte argument is ignored; it only gives this package-visible constructor a signature
     * distinct from the private one that stores the presenter.
     */
    ViewActionListener(final MainLiveMode presenter, final byte marker) {
        this(presenter);
    }


    @Override
    public final void onButtonClick(final TPAlertDialog dialog, final View view) {
        presenter.dismissFirmwareDialog();
        presenter.openFirmwareSettings();
    }
}

/*
 * Install-button handler for the firmware dialog that FirmwareUpdateSubscriber builds. It first
 * dismisses and clears that dialog through stopDelegate, then startDelegate opens
 * CameraSettingActivity and finishes the hosting MainActivity.
 */
package com.jaltatia.wearablecamera.ui.collection;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class CameraSettingsListener implements AlertButtonListener {
    final CollectionChooseFragment fragment;

    private CameraSettingsListener(CollectionChooseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    CameraSettingsListener(CollectionChooseFragment fragment, byte ignored) {
        this(fragment);
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View view) {
        this.fragment.stopDelegate();
        this.fragment.startDelegate();
    }
}

/*
 * Confirm-button handler for StorageFragment's format dialog. It shows loading and schedules the
 * format job on the owner's storage module, tagged with formatRequestId so the fragment's event
 * handler can match the answer.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.view.View;

import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class FormatConfirmListener implements AlertButtonListener {
    final StorageFragment owner;

    FormatConfirmListener(StorageFragment storageFragment) {
        owner = storageFragment;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertDialog, View view) {
        owner.showLoading();
        owner.cameraStorage.scheduleCollectionDownload("C", owner.formatRequestId, MediaCollection.getInstance());
    }
}

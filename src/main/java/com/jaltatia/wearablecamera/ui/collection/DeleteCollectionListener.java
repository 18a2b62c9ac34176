/*
 * Confirm-button handler for the delete dialog in CollectionChooseFragment. It shows a
 * non-cancelable loading dialog, then schedules the request for its collection under the
 * fragment's userId. onEventMainThread dismisses the loading dialog when a command 86 event with
 * that id arrives.
 */
package com.jaltatia.wearablecamera.ui.collection;

import android.view.View;

import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class DeleteCollectionListener implements AlertButtonListener {
    final CollectionChooseFragment fragment;
    final MediaCollection collection;

    DeleteCollectionListener(CollectionChooseFragment fragment, MediaCollection collection) {
        super();
        this.fragment = fragment;
        this.collection = collection;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View view) {
        // The loading dialog is created once and kept on the fragment, so later deletes reuse it.
        if(this.fragment.loadingDialog == null) {
            this.fragment.loadingDialog = new LoadingDialog(this.fragment.getActivity());
            this.fragment.loadingDialog.setCancelable(false);
        }

        this.fragment.loadingDialog.show();
        // userId is the value onEventMainThread compares with event.requestId.
        this.fragment.deviceContext.getStorageModule().scheduleCollectionDownload("", this.fragment.userId, this.collection);
    }
}

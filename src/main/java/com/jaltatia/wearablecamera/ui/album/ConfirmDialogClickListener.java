package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class ConfirmDialogClickListener
    implements AlertButtonListener
{

    final AlbumDownloadActivity activity;

    ConfirmDialogClickListener(AlbumDownloadActivity albumdownloadactivity)
    {
        activity = albumdownloadactivity;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertdialog, View view)
    {
        // State 3 is set before stopAll. In that state the action button pauses all downloads.
        activity.setDownloadState(3);
        activity.downloadPresenter.stopAll();
    }
}

/*
 * Dialog button handler that sets the download activity to download state 3 and then leaves it
 * through its back handling.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

final class CancelDialogClickListener
    implements AlertButtonListener
{

    final AlbumDownloadActivity activity;

    CancelDialogClickListener(AlbumDownloadActivity albumdownloadactivity)
    {
        activity = albumdownloadactivity;
    }

    @Override
    public final void onButtonClick(TPAlertDialog alertdialog, View view)
    {
        // The state change comes first, so the back handling already sees state 3.
        activity.setDownloadState(3);
        activity.onBackPressed();
    }
}

/*
 * Click handler that sends a tap to the download activity's back handling, as if the back key were
 * pressed.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

final class DownloadBackClickListener
    implements android.view.View.OnClickListener
{

    final AlbumDownloadActivity activity;

    DownloadBackClickListener(AlbumDownloadActivity albumdownloadactivity)
    {
        activity = albumdownloadactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onBackPressed();
    }
}

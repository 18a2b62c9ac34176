package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

final class DownloadActionClickListener
    implements android.view.View.OnClickListener
{

    final AlbumDownloadActivity activity;

    DownloadActionClickListener(AlbumDownloadActivity albumdownloadactivity)
    {
        activity = albumdownloadactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // State 0 asks whether to cancel all. States 3 and 4 switch to 0 and pause everything. Any other
        // state ignores the tap.
        switch(activity.downloadState)
        {
        case 0:
            AlbumDownloadActivity.showCancelAllDialog(activity);
            break;

        case 3:
        case 4:
            activity.setDownloadState(0);
            activity.downloadPresenter.pauseAll();
            break;

        default:
            break;
        }
    }
}

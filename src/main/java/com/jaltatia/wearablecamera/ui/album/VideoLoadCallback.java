/*
 * Drives a video-style page through its download: the constructor shows the video stub and hides
 * the burst stub and thumbnail, onStart shows the progress bar and blocks taps on the page, and
 * onFailure brings the thumbnail back with tap handlers.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.download.DownloadListener;
import com.jaltatia.wearablecamera.utils.Logger;

final class VideoLoadCallback
        implements DownloadListener {
    final AlbumPagerAdapter adapter;
    RelativeLayout burstStub;
    ProgressBar loadingBar;
    ImageView thumbnail;
    View itemView;
    RelativeLayout videoStub;

    public VideoLoadCallback(AlbumPagerAdapter paramAlbumPagerAdapter, View paramView) {
        this.adapter = paramAlbumPagerAdapter;
        this.itemView = paramView;
        this.videoStub = ((RelativeLayout) this.itemView.findViewById(R.id.viewstub_video_fragment));

        this.thumbnail = ((ImageView) this.itemView.findViewById(R.id.screen_nail_video_player_imgvu));

        this.loadingBar = ((ProgressBar) this.itemView.findViewById(R.id.screen_nail_video_player_loading_progress));

        this.burstStub = ((RelativeLayout) this.itemView.findViewById(R.id.viewstub_brust_fragment));

        // 0 is View.VISIBLE and 8 is View.GONE; the thumbnail stays hidden until a failure reveals
        // it.
        this.videoStub.setVisibility(0);
        this.burstStub.setVisibility(8);
        this.thumbnail.setVisibility(8);
    }

    @Override
    public final void onFailure() {
        this.thumbnail.setVisibility(0);
        this.loadingBar.setVisibility(8);
        // Clickability is set on the stub, while onStart disabled the page view itself; a stub tap
        // toggles the controls and a throttled thumbnail tap calls the fragment's refreshCurrent.
        this.videoStub.setClickable(true);
        this.videoStub.setOnClickListener(new VideoContainerClickListener(this));
        this.thumbnail.setOnClickListener(new VideoSingleTapListener(this));
    }

    @Override
    public final void onStart() {
        this.thumbnail.setVisibility(8);
        this.loadingBar.setVisibility(0);
        this.itemView.setClickable(false);
    }

    @Override
    public final void onSuccess() {
        // Success only checks for a detached fragment; the progress bar shown by onStart is left
        // as is here.
        if (this.adapter.fragment.getActivity() == null) {
            Logger.flush();
        }
    }
}

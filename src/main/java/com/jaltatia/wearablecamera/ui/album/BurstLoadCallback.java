/*
 * Drives a burst page through its download: the constructor shows the burst stub and hides the
 * video one, onStart swaps the thumbnail for a progress bar and makes the page unclickable, and
 * onFailure reverses that and wires the tap listeners.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.download.DownloadListener;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Media file download callback class.
 */
final class BurstLoadCallback implements DownloadListener {

    final AlbumPagerAdapter adapter;

    final ImageView thumbnail;

    View itemView;

    RelativeLayout videoStub;

    RelativeLayout burstStub;

    ProgressBar loadingBar;

    public BurstLoadCallback(AlbumPagerAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
        videoStub = (RelativeLayout) this.itemView.findViewById(R.id.viewstub_video_fragment);
        burstStub = (RelativeLayout) this.itemView.findViewById(R.id.viewstub_brust_fragment);

        thumbnail = (ImageView) this.itemView.findViewById(R.id.screen_nail_burst_imgvu);

        loadingBar = (ProgressBar) this.itemView.findViewById(R.id.screen_nail_burst_loading_progress);

        videoStub.setVisibility(View.GONE);
        burstStub.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStart() {
        thumbnail.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        itemView.setClickable(false);
    }

    @Override
    public void onSuccess() {
        // On success only the detached case is checked; this callback leaves the progress bar
        // showing and the page unclickable as onStart set them.
        if (adapter.fragment.getActivity() == null) {
            Logger.flush();
            return;
        }
    }

    @Override
    public void onFailure() {
        thumbnail.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        itemView.setClickable(true);
        
        // Listeners are attached only here, so they exist only after a failure: a stub tap toggles
        // the controls and a throttled thumbnail tap calls the fragment's requestDelete.
        burstStub.setOnClickListener(new BurstClickListener(this));
        thumbnail.setOnClickListener(new BurstSingleTapListener(this));
    }
}

/*
 * Download callback for a photo page: the constructor hides both the video and burst stubs, and a
 * failure makes the whole page toggle the fragment's controls on tap.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.RelativeLayout;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.download.DownloadListener;

final class PhotoLoadCallback
        implements DownloadListener {
    final AlbumPagerAdapter adapter;
    View itemView;
    RelativeLayout burstStub;
    RelativeLayout videoStub;

    public PhotoLoadCallback(AlbumPagerAdapter paramAlbumPagerAdapter, View paramView) {
        this.adapter = paramAlbumPagerAdapter;
        this.itemView = paramView;
        this.videoStub = ((RelativeLayout) this.itemView.findViewById(R.id.viewstub_video_fragment));
        this.burstStub = ((RelativeLayout) this.itemView.findViewById(R.id.viewstub_brust_fragment));

        // 8 is View.GONE, leaving only the screennail the adapter loads.
        this.videoStub.setVisibility(8);
        this.burstStub.setVisibility(8);
    }

    @Override
    public final void onFailure() {
        this.itemView.setOnClickListener(new PhotoClickListener(this));
    }

    @Override
    public final void onStart() {
    }

    /**
     * Start and success change nothing, so after a success this class gives the page no tap
     * listener.
     */
    @Override
    public final void onSuccess() {
    }
}

/*
 * Tap handler set on a video page's stub after its download fails; it toggles the pager fragment's
 * controls, or only calls Logger.flush when the fragment is detached from its activity.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

import com.jaltatia.wearablecamera.utils.Logger;

final class VideoContainerClickListener
        implements View.OnClickListener {
    final VideoLoadCallback holder;

    VideoContainerClickListener(VideoLoadCallback paramVideoLoadCallback) {
        this.holder = paramVideoLoadCallback;
    }

    @Override
    public final void onClick(View paramView) {
        if (this.holder.adapter.fragment.getActivity() == null) {
            Logger.flush();
        } else {
            AlbumViewPagerFragment localAlbumViewPagerFragment = this.holder.adapter.fragment;
            View localView = this.holder.itemView;
            localAlbumViewPagerFragment.toggleControls();
        }
    }
}

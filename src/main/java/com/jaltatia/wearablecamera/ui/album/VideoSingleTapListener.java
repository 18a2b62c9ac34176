/*
 * Throttled tap on a video page's thumbnail shown after a failed download; it calls the pager
 * fragment's refreshCurrent, or only calls Logger.flush when the fragment is detached.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.ui.view.ThrottledClickListener;
import com.jaltatia.wearablecamera.utils.Logger;

final class VideoSingleTapListener
        extends ThrottledClickListener {
    final VideoLoadCallback holder;

    VideoSingleTapListener(VideoLoadCallback paramVideoLoadCallback) {
        this.holder = paramVideoLoadCallback;
    }

    @Override
    public final void onThrottledClick() {
        if (this.holder.adapter.fragment.getActivity() == null) {
            Logger.flush();
        } else {
            AlbumViewPagerFragment localAlbumViewPagerFragment = this.holder.adapter.fragment;
            localAlbumViewPagerFragment.refreshCurrent();
        }
    }
}

/*
 * Tap handler set on a photo page once its download fails; it toggles the pager fragment's
 * controls, or only calls Logger.flush when the fragment has no activity.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

import com.jaltatia.wearablecamera.utils.Logger;

final class PhotoClickListener
        implements View.OnClickListener {
    final PhotoLoadCallback holder;

    PhotoClickListener(PhotoLoadCallback paramPhotoLoadCallback) {
        this.holder = paramPhotoLoadCallback;
    }

    @Override
    public final void onClick(View paramView) {
        if (this.holder.adapter.fragment.getActivity() == null) {
            Logger.flush();
        } else {
            AlbumViewPagerFragment localAlbumViewPagerFragment = this.holder.adapter.fragment;
            localAlbumViewPagerFragment.toggleControls();
        }
    }
}

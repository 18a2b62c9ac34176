/*
 * Finishes a burst delete on the main thread after handleDeleteResult posts message 0. It
 * refreshes the strip, clears the large image's check mark, then either shows a valid frame or
 * leaves the page when no frames remain.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatia.wearablecamera.utils.Logger;

final class BurstDeleteHandler extends Handler {
    final AlbumPageBurstFragment fragment;

    BurstDeleteHandler(AlbumPageBurstFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        if (paramMessage.what == 0) {
            fragment.adapter.notifyDataSetChanged();
            fragment.activity.hideLoadingDialog();
            fragment.setChecked(false);
            if (fragment.burstList.size() != 0) {
                // Steps currentBurstIndex down until it indexes the list; index 4 with 3 frames
                // left ends at 2.
                while (fragment.currentBurstIndex >= fragment.burstList.size()) {

                    Logger.error(AlbumPageBurstFragment.TAG,
                            "This loop should not be entered,as we put restriction on currentBurstIndex in BurstThumbnailAdapter#deleteBurstThumList()");
                    AlbumPageBurstFragment localAlbumPageBurstFragment = fragment;
                    localAlbumPageBurstFragment.currentBurstIndex -= 1;
                }
                fragment.showBurstPage(fragment.currentBurstIndex);
            } else {
                // The selection was cleared before this message was sent, so onBack leaves the
                // page rather than clearing it.
                fragment.onBack();
            }
        }
    }
}

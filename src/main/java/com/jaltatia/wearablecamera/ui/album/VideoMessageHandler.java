/*
 * Runs main-thread messages for AlbumVideoFragment. What 1 closes the popups, releases the player
 * and asks the activity to go back; what 2 and 3 only close the popups.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class VideoMessageHandler extends Handler {
    final AlbumVideoFragment fragment;

    VideoMessageHandler(AlbumVideoFragment owner, Looper looper) {
        super(looper);
        fragment = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.dismissDialogs();
            if (fragment.videoView != null) {
                fragment.videoView.releasePlayer();
                // Nulling videoView makes the fragment's later null checks skip the released
                // player.
                fragment.videoView = null;
            }
            fragment.onBackRequested();
        }

        if (msg.what == 2) {
            fragment.dismissDialogs();
        }

        if (msg.what == 3) {
            fragment.dismissDialogs();
        }
    }
}

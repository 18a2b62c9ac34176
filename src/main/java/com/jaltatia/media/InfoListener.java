/*
 * Receives MediaPlayer info events and returns false for every one, so no info event is treated as
 * handled.
 */
package com.jaltatia.media;

import android.media.MediaPlayer;

final class InfoListener implements MediaPlayer.OnInfoListener {

    final MediaPlayerWrapper engine;

    InfoListener(MediaPlayerWrapper engine) {
        this.engine = engine;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
}

/*
 * Receives MediaPlayer buffering progress callbacks and logs the reported percentage through
 * MediaPlayerController, without changing any player state.
 */
package com.jaltatia.media;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    final MediaPlayerWrapper engine;

    BufferingListener(MediaPlayerWrapper engine) {
        this.engine = engine;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        MediaPlayerController.logInfo("onBuffering percent=" + percent);
    }
}

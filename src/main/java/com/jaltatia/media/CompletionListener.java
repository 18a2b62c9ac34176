/*
 * Handles MediaPlayer end of playback. Only when the wrapper is in PLAY, it switches to STOP, sets
 * the phase to PLAYBACK_COMPLETED and posts message 4.
 */
package com.jaltatia.media;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper engine;

    CompletionListener(MediaPlayerWrapper engine) {
        this.engine = engine;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.engine.state == PlayState.PLAY) {
            this.engine.state = PlayState.STOP;
            this.engine.phase = PlayerPhase.PLAYBACK_COMPLETED;
            this.engine.postMessage(4, null);
        }
    }
}

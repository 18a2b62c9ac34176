/*
 * Tracks a play state for a MediaSource and manages the source's input stream. play opens a
 * FileInputStream from the URI string when starting from IDLE or STOP, so resuming from PAUSE
 * keeps reading where it left off. stop clears the source ring and closes the stream only while
 * playing or paused. pause just records the state. getDuration reports -1, and seekTo throws.
 */
package com.jaltatia.media;

import com.jaltatia.media.codec.PlaybackControl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FilePlayer implements PlaybackControl {

    private PlayState state;
    final MediaSource source;

    FilePlayer(MediaSource source) {
        this.source = source;
        this.state = PlayState.IDLE;
    }

    @Override public final long getDuration() {
        return -1;
    }

    @Override public final void seekTo(long msec) {
        throw new RuntimeException();
    }

    @Override public final void pause() {
        state = PlayState.PAUSE;
    }

    @Override public final void play() {
        if (state == PlayState.IDLE || state == PlayState.STOP) {
            try {
                // The URI's string form is opened as a plain file path.
                source.input = new FileInputStream(source.uri.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing file is rethrown unchecked without a message, and the state stays as
                // it was.
                throw new RuntimeException();
            }
        }
        state = PlayState.PLAY;
    }

    @Override public final void release() { }

    @Override public final void stop() {
        if (state.isPlayingOrPaused()) {
            source.ring.clear();
            try {
                source.input.close();
            } catch (IOException ignored) { }
        }
        state = PlayState.STOP;
    }

    @Override public final void stopRecord() { }
}

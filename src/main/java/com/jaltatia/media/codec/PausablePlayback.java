/*
 * Adds pause operations, a playing flag and a position query to PlaybackControl.
 */
package com.jaltatia.media.codec;

public interface PausablePlayback extends PlaybackControl {

    void pause();

    void pause2();

    boolean isPlaying();

    long getPosition();
}

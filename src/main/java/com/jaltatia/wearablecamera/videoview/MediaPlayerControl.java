/*
 * Playback control contract that TPVideoView implements; positions and durations are long values.
 */
package com.jaltatia.wearablecamera.videoview;

public interface MediaPlayerControl {

    void start();

    void seekTo(long position);

    void pause();

    void stop();

    boolean isPlaying();

    void toggleOrientation();

    long getCurrentPosition();

    long getDuration();
}

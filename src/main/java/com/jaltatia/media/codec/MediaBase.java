package com.jaltatia.media.codec;

/**
 * Play, pause and stop, shared by playback controls and renderers.
 */
public interface MediaBase {

    void play();

    void pause();

    void stop();
}

/*
 * Declares an encoder contract for setting a listener and looping, adding tracks (addTrack returns
 * the new track id), queueing samples, starting and flushing.
 */
package com.jaltatia.media.codec;

public interface MediaEncoder {

    void setListener(MediaEventListener mMediaListener);

    void setLooping(boolean looping);

    /**
     * @return the id of the added track.
     */
    int addTrack(Object... characteristic);

    int getTrackCount();

    void queueSamples(MediaSample... sample);

    int getFrameCount();

    void start();

    void flush();
}

/*
 * Extends MediaBase with duration, seeking, stopping a recording and release operations.
 */
package com.jaltatia.media.codec;

public interface PlaybackControl extends MediaBase {

    long getDuration();

    void seekTo(long timestamp);

    void stopRecord();

    void release();
}

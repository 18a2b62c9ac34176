/*
 * Callback contract told of completion and given positions named in milliseconds.
 */
package com.jaltatia.media.codec;

public interface PlaybackListener {

    void onComplete();

    void onTick(long positionMs);
}

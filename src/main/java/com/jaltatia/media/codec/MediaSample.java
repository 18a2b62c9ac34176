package com.jaltatia.media.codec;

import java.nio.ByteBuffer;

/**
 * One sample: data buffer plus timestamp, size, key-frame mark and flags.
 */
public interface MediaSample {

    /**
     * @return buffer that holds sample data.
     */
    ByteBuffer getData();

    boolean isKeyFrame();


    long getTimestamp();

    int getWidth();

    int getHeight();

    int getFlags();
}

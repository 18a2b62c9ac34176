/*
 * Callback that puts decoded bytes into a buffer when PlaybackListener asks for length bytes.
 */
package com.jaltatia.media;

import java.nio.ByteBuffer;

public interface BufferConsumer {
    void consume(ByteBuffer buffer, int length);
}

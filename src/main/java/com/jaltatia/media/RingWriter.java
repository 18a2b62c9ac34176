/*
 * Copies bytes into ring space handed out by RingBuffer.reserve and truncates anything past limit;
 * with limit 6 and 4 bytes already written, a further write keeps 2.
 */
package com.jaltatia.media;

public final class RingWriter {

    byte[] data;
    int end, limit, start;
    final RingBuffer owner;

    RingWriter(RingBuffer owner) {
        this.owner = owner;
    }

    public final RingWriter write(byte[] bytes, int offset, int length) {
        int size = limit - (end - start);
        if (size <= 0) {
            size = 0;
        }

        if (length >= size) {
            length = size;
        }
        System.arraycopy(bytes, offset, data, end, length);
        end += length;
        return this;
    }
}

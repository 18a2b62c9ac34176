/*
 * Pairs a codec output index with the BufferInfo it was dequeued with. compareTo orders entries by
 * presentation time, so MediaDecoder's ready queue yields the earliest first; equal times give -1
 * and never 0.
 */
package com.jaltatia.media;

import android.media.MediaCodec;

final class OutputBufferEntry implements Comparable {
    final MediaDecoder owner;
    public final MediaCodec.BufferInfo bufferInfo;
    public int outputIndex;

    private OutputBufferEntry(MediaDecoder decoder) {
        owner = decoder;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    OutputBufferEntry(MediaDecoder decoder, byte unused) {
        this(decoder);
    }

    @Override
    public final int compareTo(Object obj) {
        if (bufferInfo.presentationTimeUs
                <= ((OutputBufferEntry) obj).bufferInfo.presentationTimeUs) {
            return -1;
        }
        return 1;
    }
}

/*
 * Reads an H.264 start-code-delimited stream from the source's input one chunk at a time and
 * pushes complete NAL units, with timestamps, into the source's ring. indexNals finds start codes
 * in the current chunk and queues one item for each pair of neighbouring start codes. The trailing
 * unit, still incomplete, is left at dataPos. Each getWidth call either pushes one queued item,
 * or, when none are queued, copies the trailing bytes into reserved ring space and reads the next
 * chunk. Items move from pendingNals back to freeNals for reuse.
 */
package com.jaltatia.media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Splits an H.264 elementary stream read from MediaSource into NAL units
 * and buffers them in the ring of the source
 *
 */
final class H264Parser extends AbstractFrameBuffer {

    /**
     * Bytes read by the last read; negative once the end of the stream is reached.
     */
    int dataEnd;
    /**
     * Offset of the last start code found, whose unit is incomplete, or dataEnd when none was
     * found.
     */
    int dataPos;
    long timestamp;

    final byte[] startCode;

    final Queue freeNals;
    final Queue pendingNals;
    final MediaSource source2;

    /**
     * 1000 / 30 in integer math, so each pushed item adds 33 ms.
     */
    final long frameDuration;

    H264Parser(MediaSource s1, MediaSource source) {
        super(s1);
        this.source2 = source;
        this.frameDuration = 1000 / 30;

        this.startCode = new byte[]{0x00, 0x00, 0x00, 0x01};
        this.pendingNals = new LinkedList();
        this.freeNals = new LinkedList();
    }

    private void indexNals() {
        int position;
        FrameItem item;
        ArrayList offsets = new ArrayList();
        for (int i = 0, max = dataEnd - startCode.length; i < max; i++) {
            if (source2.chunk.get(i) == startCode[0]
                    && source2.chunk.get(i + 1) == startCode[1]
                    && source2.chunk.get(i + 2) == startCode[2]
                    && source2.chunk.get(i + 3) == startCode[3]) {
                offsets.add(i);
            }
        }

        //split by start code
        for (int n = 0, max = offsets.size() - 1; n < max; n++) {
            position = (Integer) offsets.get(n);
            item = (FrameItem) freeNals.poll();
            if (item == null) {
                item = new FrameItem(source2);
            }
            // The item's fields are reused: length holds the NAL unit type (low five bits of the
            // header byte), flags holds the start offset, and frameType holds the inclusive end
            // offset.
            item.length = 0x1F & source2.chunk.get(position + startCode.length);
            item.flags = position;
            item.frameType = (Integer) offsets.get(n + 1) - 1;
            pendingNals.offer(item);
        }
        dataPos = offsets.isEmpty() ? dataEnd : (Integer) offsets.get(offsets.size() - 1);
    }

    @Override public final int getWidth() {
        try {
            if (!pendingNals.isEmpty()) {
                FrameItem item = (FrameItem) pendingNals.poll();
                freeNals.offer(item);

                // Narrows the shared chunk to the unit, start code included, so push copies just
                // that span.
                source2.chunk.limit(item.frameType + 1).position(item.flags);
                item.data = source2.chunk;
                item.timestamp = (timestamp += frameDuration);
                source2.ring.push(item);
            } else {
                // Clearing undoes that narrowing; the absolute gets in indexNals are checked
                // against the limit.
                source2.chunk.clear();
                RingWriter data = null;
                if (dataPos < dataEnd) {
                    int length;
                    switch (0x1F & source2.chunk.get(dataPos + startCode.length)) {
                        case 0x09: length = 2; break;         //access unit delimiter
                        case 0x08: length = 6; break;         //PPS
                        case 0x07: length = 60; break;        //SPS
                        case 0x06: length = 25; break;        //SEI
                        case 0x05: length = 250000; break;    //IDR
                        case 0x01: length = 30000; break;     //non-IDR
                        default: length = 100; break;
                    }

                    //write last NAL contained in current buffer first
                    data = source2.ring.reserve(length)
                            .write(source2.chunk.array(), dataPos, dataEnd - dataPos);
                }


                // The tail was copied before this read because the read overwrites the chunk from
                // index 0.
                dataEnd = source2.input.read(source2.chunk.array());
                if (dataEnd < 0) {
                    return -4;  //EOF reached
                } else {
                    indexNals();
                    if (data != null) {
                        // Completes the carried unit with new bytes up to the first start code
                        // found here, or up to dataPos when no complete unit was indexed.
                        data.write(source2.chunk.array(), 0, pendingNals.isEmpty() ? dataPos : ((FrameItem) pendingNals.peek()).flags);
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }
}

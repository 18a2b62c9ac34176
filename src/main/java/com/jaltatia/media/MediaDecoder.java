/*
 * Wraps an Android MediaCodec decoder that the caller drives by pulling. configure creates and
 * starts the codec. The caller then alternates getInputBuffer, filling that buffer, and
 * queueInput, while getOutputBuffer, getPresentationTime and releaseOutputFrame drain decoded
 * output. Decoded buffers are tracked by a pool of OutputBufferEntry objects that move from
 * freeBuffers to readyBuffers when the codec hands out an index, and back when the buffer is
 * released. The idle flag and the surface state gate the codec calls, and buildAacFormat turns an
 * ADTS header into a MediaFormat for an AAC decoder.
 */
package com.jaltatia.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

final class MediaDecoder {
    /**
     * Used as the dequeueOutputBuffer timeout in microseconds, so draining never waits long.
     */
    private final long dequeueTimeoutUs = 10L;
    /**
     * Returned for an index with no array buffer, so the caller sees zero remaining bytes instead
     * of null.
     */
    private final ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
    long lastPresentationTime;
    boolean surfaceReady;
    ByteBuffer[] outputBuffers;
    ByteBuffer[] inputBuffers;
    /**
     * Index of an input buffer that has been dequeued but not yet queued, or -1 when none is held;
     * it keeps repeated getInputBuffer calls on the same buffer.
     */
    int pendingInputIndex;
    int inputMissCount;
    MediaCodec codec;
    /**
     * Ordered by OutputBufferEntry.compareTo, so the head is the entry with the lowest
     * presentation time.
     */
    final Queue<OutputBufferEntry> readyBuffers;
    final Queue<OutputBufferEntry> freeBuffers;
    SurfaceHolder surfaceHolder;
    /**
     * True while no codec is configured; configure leaves this state only through compareAndSet.
     */
    final AtomicBoolean idle;
    final SurfaceCallback surfaceCallback;
    OutputFormatListener formatListener;
    
    public MediaDecoder() {
        pendingInputIndex = -1;
        freeBuffers = new ConcurrentLinkedQueue();
        readyBuffers = new PriorityBlockingQueue();
        // The pool starts with two entries and is resized when the codec reports a new output
        // format.
        allocateBuffers(2);
        idle = new AtomicBoolean(true);
        surfaceCallback = new SurfaceCallback(this, (byte) 0);
    }
    
    /**
     * Reads the seven-byte header at the buffer's position and then rewinds, so the caller's
     * position is unchanged; fewer than seven remaining bytes makes get throw.
     */
    public static MediaFormat buildAacFormat(ByteBuffer csdBuffer) {
        // Indices 13 to 15 give 0; the index is 4 bits, so it always stays inside this table.
        int[] samplingRateTable = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};
        byte[] adtsHeader = new byte[7];
        csdBuffer.get(adtsHeader);
        csdBuffer.position(csdBuffer.position() - adtsHeader.length);
        // A first byte other than 0xFF only prints an error, and parsing goes on with the same
        // bytes.
        if (adtsHeader[0] != -1) {
            System.err.println("MediaCodecWrapper.parseAAC() ERROR! Not AAC!");
        }
        // Object type is the ADTS profile plus one, and csd-0 packs 5 bits of object type, 4 bits
        // of sampling index and 4 bits of channel count. Example: profile bits 01, index 4 and 2
        // channels give object type 2, csd bytes 0x12 0x10 and a sample rate of 44100.
        int profile = ((adtsHeader[2] & 255) >>> 6) + 1;
        int samplingFreqIndex = ((adtsHeader[2] & 255) >>> 2) & 15;
        int channelCount = ((adtsHeader[2] & 1) << 2) | ((adtsHeader[3] & 255) >>> 6);
        byte[] csd = new byte[]{(byte)((profile << 3) | (samplingFreqIndex >>> 1)), (byte)((samplingFreqIndex << 7) | (channelCount << 3))};
        MediaFormat format = new MediaFormat();
        format.setString("mime", "audio/mp4a-latm");
        format.setInteger("is-adts", 1);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
        format.setInteger("sample-rate", samplingRateTable[samplingFreqIndex]);
        format.setInteger("channel-count", channelCount);
        return format;
    }

    /**
     * Resizes the pool so that free plus ready entries equal newCount. Growing from free 1 and
     * ready 1 to 4 adds two free entries. Shrinking removes only free entries, so free 0, ready 2
     * with newCount 1 returns false and leaves the pool unchanged.
     */
    private boolean allocateBuffers(int newCount) {
        if (newCount <= 0) {
            return false;
        }
        int diff = newCount - (freeBuffers.size() + readyBuffers.size());
        if (diff >= 0) {
            for (int i = 0; i < diff; i++) {
                freeBuffers.offer(new OutputBufferEntry(this, (byte) 0));
            }
        } else if ((-diff) <= freeBuffers.size()) {
            for (int i = 0; i < (-diff); i++) {
                freeBuffers.poll();
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean releaseOutput(boolean render) {
        // Takes the earliest ready entry, records its timestamp and returns the entry to the free
        // pool before releasing the codec buffer, even if that release throws.
        OutputBufferEntry outputEntry = readyBuffers.poll();
        if (outputEntry == null) {
            return false;
        }
        lastPresentationTime = outputEntry.bufferInfo.presentationTimeUs;
        freeBuffers.offer(outputEntry);
        try {
            codec.releaseOutputBuffer(outputEntry.outputIndex, render);
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when a holder is attached but the callback has not seen a valid surface; the input and
     * output methods return early in that case.
     */
    private boolean isRenderable() {
        return surfaceHolder != null && !surfaceCallback.surfaceValid;
    }

    private ByteBuffer peekReadyOutput() {
        OutputBufferEntry entry = readyBuffers.peek();
        if (entry == null) {
            return null;
        }
        ByteBuffer bb = outputBuffers[entry.outputIndex];
        if (bb == null) {
            bb = emptyBuffer;
        } else {
            int offset = entry.bufferInfo.offset;
            // Narrows the buffer to the valid bytes: offset 16 and size 100 give position 16 and
            // limit 116. The entry stays queued.
            bb.limit(entry.bufferInfo.size + offset).position(offset);
        }
        return bb;
    }

    public final ByteBuffer getInputBuffer() {
        if (idle.get() || isRenderable()) {
            return null;
        }
        // Dequeues only when no index is held.
        if (pendingInputIndex < 0) {
            try {
                int inputIndex = codec.dequeueInputBuffer(10L);
                if (inputIndex >= 0) {
                    inputMissCount = 0;
                    pendingInputIndex = inputIndex;
                } else {
                    inputMissCount++;
                    return null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return null;
            }
        }
        ByteBuffer bb = inputBuffers[pendingInputIndex];
        // Clearing resets the position to 0 so the caller writes from the start; queueInput then
        // uses the final position as the data size.
        bb.clear();
        return bb;
    }

    public final boolean queueInput(long timestamp) {
        boolean ok = false;
        if (pendingInputIndex >= 0 && !isRenderable()) {
            ByteBuffer inputBuffer = inputBuffers[pendingInputIndex];
            try {
                codec.queueInputBuffer(pendingInputIndex, 0, inputBuffer.position(), timestamp, 0);
                ok = true;
            } catch (IllegalStateException ise) {
            } finally {
                // The held index is dropped even when queueing throws, so the next getInputBuffer
                // dequeues a fresh one.
                pendingInputIndex = -1;
            }
        }
        return ok;
    }

    public final boolean configure(MediaFormat format) {
        try {
            boolean ok = false;
            // Only one caller moves the decoder out of idle; a later call while a codec exists
            // returns false without creating another.
            if (idle.compareAndSet(true, false)) {
                try {
                    codec = MediaCodec.createDecoderByType(format.getString("mime"));
                } catch (Throwable t) {
                    // Restores idle so configure can be retried after creation fails, then
                    // rethrows.
                    idle.set(true);
                    throw t;
                }
                boolean needRelease = true;
                try {
                    codec.configure(format, null, null, 0);
                    // Set once the codec is created; release below is called on any later failure.
                    needRelease = true;
                    codec.start();
                    inputBuffers = codec.getInputBuffers();
                    outputBuffers = codec.getOutputBuffers();
                    ok = true;
                } catch (IllegalStateException | IllegalArgumentException e) {
                    e.printStackTrace();
                    // A failed configure or start returns to idle, detaches the surface callback
                    // and releases the codec, and configure then returns false.
                    idle.set(true);
                    if (surfaceHolder != null) {
                        surfaceHolder.removeCallback(surfaceCallback);
                    }
                    surfaceHolder = null;
                    if (needRelease) {
                        codec.release();
                    }
                }
            }
            return ok;
        } catch (Throwable t) {
            // checked exceptions from createDecoderByType pass through unchanged
            throw sneakyThrow(t);
        }
    }

    public final ByteBuffer getOutputBuffer() {
        if (idle.get() || isRenderable()) {
            return null;
        }
        // With no free entry the dequeue is skipped and only an already ready buffer can be
        // returned, so the pool size caps how many outputs are held at once.
        OutputBufferEntry entry = freeBuffers.poll();
        if (entry != null) {
            int outputIndex;
            // Loops over informational results until a buffer arrives or the codec has none yet;
            // -1, -2 and -3 are MediaCodec's try-again-later, output-format-changed and
            // output-buffers-changed codes.
            while (true) {
                try {
                    outputIndex = codec.dequeueOutputBuffer(entry.bufferInfo, dequeueTimeoutUs);
                } catch (IllegalStateException e) {
                    freeBuffers.offer(entry);
                    return null;
                }
                if (outputIndex >= 0) {
                    entry.outputIndex = outputIndex;
                    readyBuffers.offer(entry);
                    break;
                } else {
                    if (outputIndex == -1) {
                        freeBuffers.offer(entry);
                        break;
                    } else if (outputIndex == -2) {
                        MediaFormat format = codec.getOutputFormat();
                        String mime = format.getString("mime");
                        // Video over 2,000,000 pixels gets 3 entries, over 600,000 gets 4, and
                        // smaller gets 5; audio gets 4 and anything else 2. For example, 1920x1080
                        // is 2,073,600 pixels and gets 3, while 1280x720 is 921,600 and gets 4.
                        int count = 2;
                        if (mime.contains("video")) {
                            int area = format.getInteger("width") * format.getInteger("height");
                            if (area > 2000000) {
                                count = 3;
                            } else if (area > 600000) {
                                count = 4;
                            } else {
                                count = 5;
                            }
                        } else if (mime.contains("audio")) {
                            count = 4;
                        }
                        allocateBuffers(count);
                        if (formatListener != null) {
                            formatListener.onOutputFormatChanged(format);
                        }
                    } else if (outputIndex == -3) {
                        outputBuffers = codec.getOutputBuffers();
                    } else {
                          System.err.println("MediaCodecWrapper unknown outputIndex " + outputIndex);
                    }
                }
            }
        }
        // Returns the earliest ready buffer, which may be one dequeued on an earlier call.
        return peekReadyOutput();
    }

    public final boolean releaseOutputFrame() {
        // Renders only while the surface callback reports the surface ready.
        return releaseOutput(surfaceReady);
    }

    public final long getPresentationTime() {
        // Gives the earliest pending output's timestamp, or the last released one when nothing is
        // pending.
        OutputBufferEntry entry = readyBuffers.peek();
        if (entry == null) {
            return lastPresentationTime;
        }
        return entry.bufferInfo.presentationTimeUs;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

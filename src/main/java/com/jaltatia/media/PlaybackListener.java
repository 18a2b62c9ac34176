/*
 * Runs on the position handler for each periodic notification while the track plays. It asks the
 * consumer to fill ringBuffer, then writes to the track while holding the AudioOutput lock. Bytes
 * beyond a period are carried in pending, and a shortfall is carried as a negative written. The
 * shortfall is padded with chunk once it grows past threshold.
 */
package com.jaltatia.media;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

/**
 * Responsible for fetching frames from specified BufferConsumer and fills
 * byte[] with audio samples
 */
final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {

    /**
     * Positive means pending bytes carried over; negative means the previous period came up short.
     * AudioOutput.play resets it to 0.
     */
    int written;

    final byte[] chunk;
    final AudioOutput owner;

    private final int threshold;
    private int pendingOffset;

    private final byte[] pending;
    private final ByteBuffer ringBuffer;
    private final BufferConsumer consumer;

    public PlaybackListener(AudioOutput owner, BufferConsumer consumer) {
        this.owner = owner;
        this.consumer = consumer;

        ringBuffer = ByteBuffer.allocate(owner.bufferSize);
        pending = new byte[owner.bufferSize];
        chunk = new byte[owner.bufferSize];
        // With 6400 bytes per period and a 32000-byte buffer this is -19200, so padding starts
        // once a shortfall exceeds 19200 bytes.
        threshold = owner.bytesPerPeriod * 2 - owner.bufferSize;
    }

    @Override public final void onMarkerReached(AudioTrack audioTrack) { }

    @Override public final void onPeriodicNotification(AudioTrack audioTrack) {
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            return;
        }

        ringBuffer.rewind();
        // A shortfall raises the request: with 6400 per period and 4000 delivered, written becomes
        // -2400 and the next call asks for 8800.
        int max = owner.bytesPerPeriod - this.written;

        this.consumer.consume(ringBuffer, max);

        synchronized (owner) {
            int length = ringBuffer.position();
            if (written > 0) {
                //pending PCM data is not zero
                if (written >= owner.bytesPerPeriod) {
                    owner.write(pending, owner.bytesPerPeriod);
                    System.arraycopy(pending, owner.bytesPerPeriod, pending, 0, written - owner.bytesPerPeriod);
                    pendingOffset = 0;
                    written -= owner.bytesPerPeriod;
                    // With a full period already pending, max is zero or less, so consume copied
                    // nothing and only the pending period is written.
                    if (length <= 0) return;
                    System.arraycopy(ringBuffer.array(), 0, pending, pendingOffset + written, length);
                    written += length;
                    return;
                } else {
                    owner.write(pending, written);  //flush remaining PCM data
                    pendingOffset = 0;
                }
            }


            written = length - max;  //bytes beyond the requested amount are kept as pending
            if (written > 0) {
                owner.write(ringBuffer.array(), max);
                System.arraycopy(ringBuffer.array(), max, pending, 0, written);
            } else {
                if (length > 0) {
                    owner.write(ringBuffer.array(), length);
                }

                //too little data: pad the rest with silence
                if (written < this.threshold) {
                    // Pads the whole shortfall at once, then clears it.
                    audioTrack.write(chunk, 0, max - length);
                    written = 0;
                }
            }
        }
    }
}

/*
 * Feeds samples from a MediaSample into a MediaDecoder and plays the decoded output through an
 * AudioOutput. getTrackCount turns the source's getWidth status into its own codes and counts idle
 * polls. addTrack configures the decoder from the first sample, decodes until output appears, then
 * creates the AudioOutput with this object as its consumer. After that, playback is pulled. Each
 * notification calls consume, which moves samples in and decoded frames out, then reports the
 * presentation time. setListener and addListeners must run before playback, because consume calls
 * both without null checks.
 */
package com.jaltatia.media;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;

import com.jaltatia.media.codec.MediaEncoder;
import com.jaltatia.media.codec.MediaEventListener;
import com.jaltatia.media.codec.MediaMarker;
import com.jaltatia.media.codec.MediaSample;
import com.jaltatia.media.codec.PlaybackListener;
import com.jaltatia.media.codec.SurfaceRenderer;

import java.nio.ByteBuffer;

/**
 * Decodes buffered samples and feeds the decoded PCM data to an AudioOutput
 */
final class MediaPipeline implements MediaMarker, MediaEncoder,
        SurfaceRenderer, BufferConsumer {

    /**
     * Set by queueSamples. getTrackCount calls isKeyFrame() on it until its getHeight() is at most 1.
     */
    MediaSample upstream;
    MediaFormat format;

    /**
     * Counts consecutive -2 statuses; reset by status 0, by flush, and when the limit is passed.
     */
    private int idleCount;
    /**
     * Passed to AudioOutput as fps. It is 0 until prepare sets 30, and AudioOutput treats 0 as 25.
     */
    private int latency;
    private boolean discarding;

    private final int minBuffered = 8;
    private final int maxIdle = 800;

    private final MediaSample source;
    private final MediaDecoder frames;

    private Handler handler;
    private PlaybackListener sink;
    private MediaEventListener listener;
    private AudioOutput audioOutput;

    public MediaPipeline(MediaSample source) {
        this.source = source;
        frames = new MediaDecoder();
    }


    /**
     * Calls source.isKeyFrame() once when more than minBuffered (8) entries are held. It does nothing
     * after setLooping(true).
     */
    private final void trimBuffer() {
        if (!discarding && source.getHeight() > minBuffered) {
            source.isKeyFrame();
        }
    }

    @Override public final int getTrackCount() {
        // -4 maps to -3, -1 to -2, and -3 trims then returns 0; -2 and 0 go on to the
        // buffered-count check.
        switch (source.getWidth()) {
            case -4: return -3;
            case -3:
                trimBuffer();
                return 0;
            case -1: return -2;
            case -2:
                // The 801st consecutive -2 returns -4 and restarts the count.
                if (++idleCount > maxIdle) {
                    idleCount = 0;
                    return -4;
                }
                break;
            case 0:
                idleCount = 0;
                break;
        }

        if (upstream != null) {
            while (upstream.getHeight() > 1) {
                upstream.isKeyFrame();
            }
        }
        return source.getHeight() >= minBuffered ? 0 : 1;
    }

    @Override public final int addTrack(Object... params) {
        int res = getTrackCount();
        if (res < 0) {
            return res;
        } else if (source.getHeight() <= 1) {
            return 1;
        }

        ByteBuffer data = source.getData();
        if (frames.idle.get()) {
            //configure the decoder from the first frame while it is not running
            MediaFormat format = MediaDecoder.buildAacFormat(data);
            if (!frames.configure(format)) {
                return -5;
            }
        }

        long timestamp = source.getTimestamp();
        if (data != null && data.hasRemaining()) {
            ByteBuffer inBuf = frames.getInputBuffer();
            if (inBuf != null) {
                inBuf.put(data);
                frames.queueInput(timestamp);
            }
            frames.releaseOutputFrame();
            data = frames.getOutputBuffer();
        } else {
            data = null;
        }
        source.isKeyFrame();

        MediaFormat format;
        // No decoded output yet, so 1 asks the caller to try again.
        if (data == null) {
            return 1;
        } else {
            format = this.format;
            this.format = null;
            //use the format reported by the decoder, if any
            if (format == null) {
                format = MediaDecoder.buildAacFormat(source.getData());
            }
        }

        // params[0] must be a Context. Without prepare, a notification comes every sampleRate / 25
        // frames; after prepare, every sampleRate / 30.
        audioOutput = new AudioOutput((Context) params[0], format, latency);
        audioOutput.setCallback(handler, this);
        return 0;
    }

    @Override public final void consume(ByteBuffer buffer, int length) {
        // The last frame copied can overshoot, leaving length negative; PlaybackListener keeps the
        // excess as pending.
        for (ByteBuffer frame; length > 0; ) {
            // Returning here leaves in the buffer whatever was already copied.
            if (source.getHeight() <= 1) {
                sink.onComplete();
                listener.onOutputTimestamp(-1, -1L);
                return;
            } else {
                ByteBuffer inBuf = frames.getInputBuffer();
                if (inBuf != null) {
                    frame = source.getData();
                    if (frame.hasRemaining()) {
                        inBuf.put(frame);    //fill input buffer
                        frames.queueInput(source.getTimestamp());
                        source.isKeyFrame();
                    }
                }
            }

            // At most one sample goes in and one frame comes out per pass, so the loop repeats
            // until enough output arrives.
            frame = frames.getOutputBuffer();
            if (frame != null) {
                length -= frame.remaining();
                buffer.put(frame);
                frames.releaseOutputFrame();
            }
        }

        listener.onOutputTimestamp(1, frames.getPresentationTime());
        sink.onTick(frames.getPresentationTime());
    }

    @Override public final int getFrameCount() {
        trimBuffer();
        return 0;
    }

    @Override public final void prepare() {
        latency = 30;
    }

    @Override public final void setLooping(boolean loop) {
        discarding = loop;
    }

    @Override public final void queueSamples(MediaSample... inputs) {
        upstream = inputs[0];
    }


    /**
     * audioOutput must exist from addTrack. The teardown runs only if the decoder was running, and
     * leaves it idle so the next addTrack configures it again.
     */
    @Override public final void start() {
        audioOutput.release();
        if (frames.idle.compareAndSet(false, true)) {
            frames.surfaceReady = false;
            if (frames.surfaceHolder != null) {
                frames.surfaceHolder.removeCallback(frames.surfaceCallback);
            }
            frames.surfaceHolder = null;
            frames.pendingInputIndex = -1;
            frames.freeBuffers.addAll(frames.readyBuffers);
            frames.readyBuffers.clear();
            frames.inputMissCount = 0;
            frames.lastPresentationTime = 0L;
            frames.codec.stop();
            frames.codec.release();
            frames.inputBuffers = null;
            frames.outputBuffers = null;
        }
    }

    @Override public final void stop() {
        if (audioOutput != null) {
            audioOutput.stop();
        }
    }

    /**
     * Unlike start, keeps the decoder configured and only drops queued work.
     */
    @Override public final void flush() {
        idleCount = 0;
        if (!frames.idle.get()) {
            frames.pendingInputIndex = -1;
            frames.freeBuffers.addAll(frames.readyBuffers);
            frames.readyBuffers.clear();
            frames.inputMissCount = 0;
            frames.lastPresentationTime = 0L;
            frames.codec.flush();
        }
    }

    /**
     * Only the first sink is used; NullSink lets consume call the sink unconditionally.
     */
    @Override public final void addListeners(PlaybackListener... sinks) {
        frames.formatListener = new FormatChangeListener(this);
        if (sinks.length == 0) {
            sink = new NullSink(this);
        } else {
            sink = sinks[0];
        }
    }

    @Override public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override public final void setListener(MediaEventListener listener) {
        this.listener = listener;
    }

    @Override public final void close() {
        if (handler != null) {
            handler.getLooper().quit();
        }
        if (sink != null && sink instanceof HandlerSink) {
            HandlerSink handlerSink = (HandlerSink) sink;
            handlerSink.stopped = true;
            if (handlerSink.handler != null) {
                handlerSink.handler.sendEmptyMessage(-1);
            }
        }
    }


    /**
     * Pausing stops the track, so the next play fills it again through WriteTask.
     */
    @Override public final void pause() {
        if (audioOutput != null) {
            audioOutput.stop();
        }
    }

    @Override public final void play() {
        if (audioOutput != null) {
            audioOutput.play();
        }
    }
}

package com.jaltatia.media;

import com.jaltatia.media.codec.PlaybackSink;

/**
 * Sink used when addListeners gets no arguments; every callback is ignored.
 */
final class NullSink implements PlaybackSink {

    final MediaPipeline owner;

    NullSink(MediaPipeline owner) {
        this.owner = owner;
    }

    @Override public final void onTick(long timestamp) { }

    @Override public final void onComplete() { }
}

/*
 * Listener that ignores ticks and completion, installed when addListeners receives no sinks.
 */
package com.jaltatia.media;

import com.jaltatia.media.codec.PlaybackListener;

final class NullSink implements PlaybackListener {

    final MediaPipeline owner;

    NullSink(MediaPipeline owner) {
        this.owner = owner;
    }

    @Override public final void onTick(long timestamp) { }

    @Override public final void onComplete() { }
}

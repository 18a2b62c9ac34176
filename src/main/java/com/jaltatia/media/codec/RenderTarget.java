package com.jaltatia.media.codec;

/**
 * Marker interface for a video renderer the playback handler keeps.
 */
public interface RenderTarget {
}

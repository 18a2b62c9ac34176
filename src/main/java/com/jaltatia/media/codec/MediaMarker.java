package com.jaltatia.media.codec;

/**
 * Marker interface.
 */
public interface MediaMarker {
}

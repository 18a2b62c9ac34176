/*
 * Render command that holds only a VideoGLPlayer reference; the byte constructor parameter merely
 * routes to the private constructor.
 */
package com.jaltatia.media;

final class RendererDefault implements RenderCommand {

    final VideoGLPlayer renderer;

    private RendererDefault(VideoGLPlayer renderer) {
        this.renderer = renderer;
    }

    RendererDefault(VideoGLPlayer renderer, byte marker) {
        this(renderer);
    }
}

/*
 * Marker interface with no methods, implemented here by RendererDefault and ShaderState to type
 * render command objects.
 */
package com.jaltatia.media;

interface RenderCommand {
}

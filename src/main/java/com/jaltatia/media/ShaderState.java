/*
 * Render command that pairs a VideoGLPlayer with a caller-given view mode and three masks fixed in
 * the constructor, all stored as immutable fields.
 */
package com.jaltatia.media;

final class ShaderState implements RenderCommand {
   private final int primaryMask;
   private final int secondaryMask;
   private final int tertiaryMask;
   private final int viewMode;
   final VideoGLPlayer renderer;

   public ShaderState(VideoGLPlayer renderer, int viewMode) {
      this.renderer = renderer;
      primaryMask = 2141391875;
      secondaryMask = 2141391876;
      tertiaryMask = 2143289346;
      this.viewMode = viewMode;
   }
}

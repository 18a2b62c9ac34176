/*
 * Runnable that, when run, calls the renderer's onSurfaceChanged with a null GL argument and -1
 * for both width and height.
 */
package com.jaltatia.media;

final class SurfaceRefreshTask implements Runnable {

   final VideoGLPlayer renderer;

   SurfaceRefreshTask(VideoGLPlayer renderer) {
      this.renderer = renderer;
   }

   @Override
   public final void run() {
      this.renderer.onSurfaceChanged(null, -1, -1);
   }
}

package com.jaltatia.media;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;

import com.jaltatia.media.codec.SnapshotSource;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the GL YUV renderer: it takes the decoded frames into its Y/U/V planes and draws
 * nothing. It never calls setRenderer or requestRender on the view. Snapshots are grey bitmaps
 * made from the luma plane of the last frame.
 */
final class VideoGLPlayer implements GLSurfaceView.Renderer, SnapshotSource {

   final GLSurfaceView view;
   private OutputCallback callback;
   private boolean needsClear;
   private int width;
   private int height;
   private ByteBuffer yBuffer;
   private ByteBuffer uBuffer;
   private ByteBuffer vBuffer;
   private boolean hasFrame;

   VideoGLPlayer(GLSurfaceView view) {
      this.view = view;
   }

   final void setNeedsClear(boolean needsClear) {
      this.needsClear = needsClear;
   }

   final void setOutputCallback(OutputCallback callback) {
      this.callback = callback;
   }

   /**
    * Sizes the planes for YUV420p frames of the format's width and height.
    */
   final synchronized void setFormat(MediaFormat format) {
      width = format.getInteger("width");
      height = format.getInteger("height");
      yBuffer = ByteBuffer.allocateDirect(width * height);
      uBuffer = ByteBuffer.allocateDirect(width * height / 4);
      vBuffer = ByteBuffer.allocateDirect(width * height / 4);
      hasFrame = false;
   }

   /**
    * Pulls one decoded frame through the callback; true if a frame came.
    */
   final synchronized boolean renderFrame() {
      if (callback == null) {
         return false;
      }
      if (yBuffer != null) {
         yBuffer.clear();
         uBuffer.clear();
         vBuffer.clear();
      }
      boolean rendered = callback.onOutput(yBuffer, uBuffer, vBuffer);
      if (rendered) {
         hasFrame = true;
      }
      return rendered;
   }

   @Override
   public final synchronized Bitmap getThumbnail() {
      if (!hasFrame || width <= 0 || height <= 0) {
         return null;
      }
      int[] pixels = new int[width * height];
      for (int i = 0; i < pixels.length; i++) {
         int luma = yBuffer.get(i) & 0xFF;
         pixels[i] = 0xFF000000 | (luma << 16) | (luma << 8) | luma;
      }
      return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
   }

   @Override
   public final Bitmap getCurrentFrame() {
      return getThumbnail();
   }

   @Override
   public final synchronized void recycle() {
      hasFrame = false;
   }

   @Override
   public final synchronized void drawBlack() {
      hasFrame = false;
   }

   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
   }

   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
   }

   @Override
   public final void onDrawFrame(GL10 gl) {
   }
}

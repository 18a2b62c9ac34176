/*
 * Feeds samples from an input MediaSample queue into a native codec and renders output through
 * VideoGLPlayer. getTrackCount and addTrack check queue status and configure the codec, and
 * getFrameCount pushes queued data into the codec. The PlaybackListener callbacks render frames
 * until the decoder's elapsed time matches playback time, reporting to the MediaEventListener.
 * setListener must run before any tick, since it installs both that sink and the renderer's output
 * callback.
 */
package com.jaltatia.media;

import android.opengl.GLSurfaceView;

import com.jaltatia.media.codec.MediaEncoder;
import com.jaltatia.media.codec.MediaEventListener;
import com.jaltatia.media.codec.MediaSample;
import com.jaltatia.media.codec.PlaybackListener;
import com.jaltatia.media.codec.RenderTarget;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class VideoDecoder implements MediaEncoder, PlaybackListener, RenderTarget {

   /**
    * Counts consecutive -2 statuses from the input queue; it is reset by status 0, by hitting the
    * limit and by flush.
    */
   private int retryCount;
   /**
    * The position and decoder-time bases are captured on the first tick, and 0 means not yet
    * captured.
    */
   private long baseTimestamp;
   private long baseDecoderTime;
   private boolean dropFrames;
   private final int minQueueSize;
   private final int maxRetryCount;
   private final MediaSample inputQueue;
   MediaSample renderQueue;
   final CodecJNI codec;
   final VideoGLPlayer renderer;
   MediaEventListener frameSink;

   public VideoDecoder(MediaSample inputQueue, GLSurfaceView videoSurface, boolean needsClear) {
      this.minQueueSize = 5;
      this.maxRetryCount = 1000;
      this.inputQueue = inputQueue;
      this.codec = new CodecJNI();
      this.renderer = new VideoGLPlayer(videoSurface);
      this.renderer.setNeedsClear(needsClear);
   }

   @Override
   public final int getTrackCount() {
      // Maps queue status: -4 gives -3, -3 gives 0, -1 gives -2. After 1000 consecutive -2
      // statuses, the 1001st returns -4 and resets the count. Status 0, other values and a -2
      // below the limit continue to the size check.
      switch(this.inputQueue.getWidth()) {
      case -4:
         return -3;
      case -3:
         return 0;
      case -2:
         ++this.retryCount;
         if (this.retryCount > this.maxRetryCount) {
            this.retryCount = 0;
            return -4;
         }
         break;
      case -1:
         return -2;
      case 0:
         this.retryCount = 0;
      }

      if (this.renderQueue != null) {
         while(this.renderQueue.getHeight() > 1) {
            this.renderQueue.isKeyFrame();
         }
      }

      // Returns 1 while the input queue holds fewer than minQueueSize (5) entries, else 0; for
      // example, height 3 gives 1.
      return this.inputQueue.getHeight() < this.minQueueSize ? 1 : 0;
   }

   @Override
   public final int addTrack(Object... config) {
      // Negative statuses from getTrackCount reach the caller unchanged.
      int state = this.getTrackCount();
      if (state < 0) {
         return state;
      }
      if (!this.inputQueue.getData().hasRemaining()) {
         return 1;
      }
      if (this.inputQueue.getHeight() <= 1) {
         return 1;
      }
      // A sample whose flags are not 1 is passed to isKeyFrame and the call returns 1, so
      // configuration waits for a sample flagged 1.
      if (1 != this.inputQueue.getFlags()) {
         this.inputQueue.isKeyFrame();
         return 1;
      }

      Map params = new HashMap();
      params.put("frame-queue-size", 4);
      params.put("enable-multi-thread", true);
      boolean configured = this.codec.configure(params);
      // Returns 0 when the codec accepts the configuration map, and -5 when it does not.
      return configured ? 0 : -5;
   }

   @Override
   public final void onTick(long curPlayPosition) {
      // A position of exactly 0 leaves the base unset, so the next tick captures it again.
      if (0L == this.baseTimestamp) {
         this.baseTimestamp = curPlayPosition;
      }

      if (0L == this.baseDecoderTime) {
         this.baseDecoderTime = this.codec.getTimeStamp();
      }

      long ts;
      do {
         ts = this.codec.getTimeStamp();
         // Example: with a base position of 1000 and a base decoder time of 0, a tick at 1500
         // renders frames until the codec timestamp reaches 500, then reports status 1 with that
         // timestamp.
         if (ts - this.baseDecoderTime >= curPlayPosition - this.baseTimestamp) {
            this.frameSink.onOutputTimestamp(1, ts);
            return;
         }
      } while(this.renderer.renderFrame());

      // When renderFrame returns false before catching up, -1 is reported only if the input queue
      // is nearly empty.
      if (this.inputQueue.getHeight() <= 1) {
         this.frameSink.onOutputTimestamp(-1, ts);
      }

   }

   @Override
   public final void setListener(MediaEventListener renderer) {
      this.frameSink = renderer;
      if (this.renderer != null) {
         // The output callback is installed only here, after frameSink is set, because format
         // changes are passed to frameSink.
         this.renderer.setOutputCallback(new DecoderOutputCallback(this));
      }
   }

   @Override
   public final void setLooping(boolean dropFrames) {
      this.dropFrames = dropFrames;
   }

   @Override
   public final void queueSamples(MediaSample... inputs) {
      // Only the first sample is kept.
      this.renderQueue = inputs[0];
   }

   @Override
   public final void onComplete() {
      // Renders one frame per call. Status 1 with the codec timestamp is reported on success; when
      // nothing was rendered and the queue is nearly empty, -1 with -1 is reported.
      if (!this.renderer.renderFrame()) {
         if (this.inputQueue.getHeight() <= 1) {
            this.frameSink.onOutputTimestamp(-1, -1L);
         }
      } else {
         this.frameSink.onOutputTimestamp(1, this.codec.getTimeStamp());
      }
   }

   @Override
   public final int getFrameCount() {
      // When frames are not dropped and codec output is full, one frame is rendered before new
      // input is fed.
      if (!this.dropFrames && this.codec.isOutputFull()) {
         this.renderer.renderFrame();
      }

      while(true) {
         ByteBuffer buffer = this.inputQueue.getData();
         if (!buffer.hasRemaining()) {
            return 1;
         }

         // Samples flagged 3 are passed to isKeyFrame without being fed to the codec.
         if (this.inputQueue.getFlags() == 3) {
            this.inputQueue.isKeyFrame();
         } else {
            // Codec status -4 returns 0 without advancing. Status 0 advances and returns 0 if
            // output is full, else 1. Any other status advances and tries the next sample, until a
            // buffer with no remaining bytes returns 1.
            switch(this.codec.input(buffer, this.inputQueue.getTimestamp())) {
            case -4:
               return 0;
            case 0:
               this.inputQueue.isKeyFrame();
               return this.codec.isOutputFull() ? 0 : 1;
            default:
               this.inputQueue.isKeyFrame();
               break;
            }
         }
      }
   }

   @Override
   public final void start() {
      this.codec.release();
   }

   @Override
   public final void flush() {
      // Clearing both bases makes the next onTick recapture them against the flushed codec.
      this.retryCount = 0;
      this.baseTimestamp = 0L;
      this.baseDecoderTime = 0L;
      this.codec.flush();
   }
}

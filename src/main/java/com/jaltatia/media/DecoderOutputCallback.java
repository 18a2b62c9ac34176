/*
 * Bridges renderer output to the codec: each onOutput hands its three buffers to codec.output and
 * turns the returned status into a boolean.
 */
package com.jaltatia.media;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

final class DecoderOutputCallback implements OutputCallback {

   final VideoDecoder decoder;

   DecoderOutputCallback(VideoDecoder decoder) {
      this.decoder = decoder;
   }

   @Override
   public final boolean onOutput(ByteBuffer buffer, ByteBuffer tsBuffer, ByteBuffer width) {
      // Status 0 returns true. Status -2 logs the new MediaFormat, passes it to the frame sink and
      // renderer, then falls through to return false. Any other status returns false.
      switch(this.decoder.codec.output(buffer, tsBuffer, width)) {
      case -2:
         MediaFormat currentFormat = this.decoder.codec.getFormat();
         MediaPlayerController.logInfo(currentFormat.toString());
         this.decoder.frameSink.onFormatChanged(currentFormat);
         this.decoder.renderer.setFormat(currentFormat);
      default:
         return false;
      case 0:
         return true;
      }
   }
}

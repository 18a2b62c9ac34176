/*
 * Forwards MediaPlayer video size changes as message 2, passing height before width to
 * postMessage.
 */
package com.jaltatia.media;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

   final MediaPlayerWrapper engine;

   VideoSizeListener(MediaPlayerWrapper engine) {
      this.engine = engine;
   }

   @Override
   public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      this.engine.postMessage(2, null, height, width);
   }
}

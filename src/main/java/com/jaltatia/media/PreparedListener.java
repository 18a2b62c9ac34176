/*
 * Listens for Android MediaPlayer preparation: it marks the owning wrapper PREPARED, logs each
 * video and audio track the player reports, and then asks the wrapper to start playback.
 */
package com.jaltatia.media;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener
{
   final MediaPlayerWrapper owner;

   PreparedListener(final MediaPlayerWrapper mediaPlayerWrapper)
   {
      owner = mediaPlayerWrapper;
   }

   @Override
   public final void onPrepared(final MediaPlayer mp)
   {
      MediaPlayerController.logInfo("onPrepared");

      // Set before startPlayback, so the wrapper is already in the prepared phase when it starts.
      owner.phase = PlayerPhase.PREPARED;

      final MediaPlayer.TrackInfo[] trackInfoArray = mp.getTrackInfo();

      for (int i = 0; i < trackInfoArray.length; ++i)
         switch (trackInfoArray[i].getTrackType())
         {
         case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
            MediaPlayerController.logInfo("find video track");
            break;
         case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
            MediaPlayerController.logInfo("find audio track");
            break;
         default:
            break;
         }

      owner.startPlayback();
   }
}

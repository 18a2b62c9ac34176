/*
 * Turns MediaPlayer errors into a PlayError, but only while the wrapper is in PLAY. It sets STOP
 * and ERROR, posts message 7 with the error, resets the player and marks the phase IDLE.
 */
package com.jaltatia.media;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

   final MediaPlayerWrapper engine;
   private final int networkErrorCode;

   ErrorListener(MediaPlayerWrapper engine) {
      this.engine = engine;
      this.networkErrorCode = -1003;
   }

   @Override
   public final boolean onError(MediaPlayer mp, int what, int extra) {
      MediaPlayerController.logInfo("onError what=" + what + " extra=" + extra);
      if (this.engine.state == PlayState.PLAY) {
         this.engine.state = PlayState.STOP;
         this.engine.phase = PlayerPhase.ERROR;
         PlayError error = PlayError.UNKNOWN;
         switch (what) {
         case 1:
            error = PlayError.UNKNOWN;
            break;
         case 100:
            error = PlayError.NETWORK;
            break;
         }

         // The extra code is checked after what, so a match here overrides the first mapping; for
         // example what=100 gives NETWORK, then extra=-110 turns it into TIMEOUT.
         switch (extra) {
         case -110:
            error = PlayError.TIMEOUT;
            break;
         default:
            switch (extra) {
            case -1010:
            case -1007:
            case 200:
               error = PlayError.UNSUPPORT;
               break;
            case -1004:
            case -1003:
               error = PlayError.NETWORK;
            }
         }

         this.engine.postMessage(7, error);
         // The reset comes after the post, and the phase then becomes IDLE to match the player's
         // reset state.
         this.engine.player.reset();
         this.engine.phase = PlayerPhase.IDLE;
         // A false result makes MediaPlayer call its completion listener, which posts nothing
         // because state is already STOP.
         return PlayError.UNKNOWN != error;
      } else {
         return false;
      }
   }
}

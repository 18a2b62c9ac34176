/*
 * Player states, kept in pendingState and state; the predicates group them for PlayerHandler's
 * pause and stop guards.
 */
package com.jaltatia.media;

enum PlayState
{
   IDLE,
   PREPARE,
   PLAY,
   PAUSE,
   STOP;

   final boolean isPlaying()
   {
      return PLAY == this;
   }

   /**
    * True for PREPARE, PAUSE and STOP alike.
    */
   final boolean isPreparingOrStopped()
   {
      return PREPARE == this || PAUSE == this || STOP == this;
   }

   final boolean canPause()
   {
      return PLAY == this;
   }

   final boolean isPlayingOrPaused()
   {
      return PLAY == this || PAUSE == this;
   }
}

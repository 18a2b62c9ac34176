/*
 * PlayerHandler posts this when pausing; if the player is still paused when it fires, it stops
 * playback and dispatches what 6 with TIMEOUT.
 */
package com.jaltatia.media;

final class PauseTimeoutTask implements Runnable
{
   final PlayerHandler handler;

   PauseTimeoutTask(final PlayerHandler playerHandler)
   {
      handler = playerHandler;
   }

   @Override
   public final void run()
   {
      if (PlayState.PAUSE == handler.player.pendingState)
      {
         handler.player.stop();
         handler.player.dispatchMessageArgs(6, PlayError.TIMEOUT);
      }
   }
}

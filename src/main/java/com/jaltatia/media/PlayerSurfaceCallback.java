/*
 * Ties playback to the drawing surface's lifetime. Destroying the surface records whether the
 * player was playing and then stops it; a newly created surface is attached, and playback resumes
 * if it had been playing.
 */
package com.jaltatia.media;

import android.view.SurfaceHolder;

final class PlayerSurfaceCallback implements SurfaceHolder.Callback
{
   /**
    * Holds isPlaying() from when the surface was destroyed.
    */
   private boolean wasPlaying;
   final MediaPlayerController player;

   PlayerSurfaceCallback(final MediaPlayerController owner)
   {
      player = owner;
   }

   /**
    * Size or format changes need no action.
    */
   @Override
   public final void surfaceChanged(
      final SurfaceHolder surfaceHolder,
      final int format,
      final int width,
      final int height
   )
   {
   }

   @Override
   public final void surfaceCreated(final SurfaceHolder holder)
   {
      player.attachSurface(holder);

      if (wasPlaying)
         player.play();
   }

   @Override
   public final void surfaceDestroyed(final SurfaceHolder surfaceHolder)
   {
      wasPlaying = player.isPlaying();
      player.stop();
   }
}

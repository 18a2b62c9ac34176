/*
 * Runs playback control on one looper thread: message 3 starts or resumes, 4 pauses, 6 stops, 7
 * releases, and 2 starts the timer once the streams are ready. It drives the native core through
 * player.core, the clock backend through controller, and each StreamHandler through configure
 * (102) and reset (104) messages. Adding or removing a stream builds a new array, and every
 * stream's siblings field points at it. Pausing arms a timeout task; resuming, stopping and
 * releasing disarm it.
 */
package com.jaltatia.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatia.media.codec.RenderTarget;
import com.jaltatia.media.codec.SurfaceRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PlayerHandler extends Handler
{
   boolean ready;
   final MediaPlayerController player;
   /**
    * Clock backend supplied by PrepareThread; message 2 plays it, and pause and stop pause or stop
    * it.
    */
   SurfaceRenderer controller;
   /**
    * Set once the controller is playing; stop calls controller.stop only when this is set.
    */
   private boolean timerStarted;
   private final long timeoutMs;
   /**
    * Keeps message 2 from starting the timer twice in one round; pause and stop clear it.
    */
   private boolean playing;
   /**
    * True when the core reports a positive duration; live streams without one skip position
    * updates on seek and get flushed on pause.
    */
   private boolean seekable;
   private final Runnable timeoutTask;
   private StreamHandler[] streams;
   final List<RenderTarget[]> renderers = new ArrayList<>();

   public PlayerHandler(final MediaPlayerController mediaPlayer, final Looper looper)
   {
      super(looper);
      player = mediaPlayer;

      // 20 minutes, or 1,200,000 ms: how long a pause may last before PauseTimeoutTask stops
      // playback.
      timeoutMs = 20 * 60 * 1000L;

      player.pendingState = PlayState.IDLE;
      streams = new StreamHandler[0];
      timeoutTask = new PauseTimeoutTask(this);
   }

   /**
    * Keeps a position in range: -5 gives 0, 12000 with duration 10000 gives 10000, and with a
    * duration of 0 or less only the lower bound applies.
    */
   private static long clampPosition(final long position, final long duration)
   {
      if (position < 0)
         return 0;

      if (duration > 0 && position > duration)
         return duration;

      return position;
   }

   /**
    * Maps a failure to a what 6 error: a message of -6 gives HTTP_BUSY and -5 gives HTTP_AUTH.
    * Anything else, including a non-numeric or null message that leaves what at -1, gives NETWORK.
    */
   private void handleError(final Exception exception)
   {
      int what = -1;

      try
      {
         what = Integer.parseInt(exception.getMessage());
      } catch (final Exception e)
      {
         // message is not an error code
      }

      switch (what)
      {
      case -6:
         player.dispatchMessageArgs(6, PlayError.HTTP_BUSY);
         break;
      case -5:
         player.dispatchMessageArgs(6, PlayError.HTTP_AUTH);
         break;
      default:
         player.dispatchMessageArgs(6, PlayError.NETWORK);
         break;
      }
   }

   public final void setController(final SurfaceRenderer renderer)
   {
      controller = renderer;
   }

   public final void addStream(final StreamHandler stream)
   {
      addStreamAndSync(stream, false);
   }

   /**
    * Appends a stream by building a new array and ignores a stream equal to one already present.
    * With sync, the stream joins at the current position and is told to configure.
    */
   public final void addStreamAndSync(final StreamHandler stream, final boolean sync)
   {
      final StreamHandler[] currentStreams = streams;
      final int count = currentStreams.length;

      for (final StreamHandler current : currentStreams)
         if (stream.equals(current))
            return;

      final StreamHandler[] updatedStreams = Arrays.copyOf(currentStreams, count + 1);

      updatedStreams[count] = stream;
      streams = updatedStreams;

      // All streams share one siblings array, so each can check the others' progress.
      for (final StreamHandler current : updatedStreams)
         current.siblings = updatedStreams;

      Arrays.fill(currentStreams, null);

      if (sync)
      {
         stream.setStartTime(player.position);
         stream.decoder.setLooping(seekable);
         stream.sendEmptyMessage(102);
      }
   }

   /**
    * True when every stream is configured, and also when there are none.
    */
   public final boolean allPrepared()
   {
      for (final StreamHandler current : streams)
         if (!current.configured)
            return false;

      return true;
   }

   /**
    * Copies the other streams into an array one shorter. If the stream is absent the copy runs out
    * of room and the method returns unchanged: with two streams and an absent one, the second copy
    * reaches index 1 of a length-1 array.
    */
   public final void removeStream(final StreamHandler stream)
   {
      final StreamHandler[] currentStreams = streams;
      final int count = currentStreams.length;

      if (0 == count)
         return;

      final StreamHandler[] updatedStreams = new StreamHandler[count - 1];
      int updatedIndex = 0;

      for (final StreamHandler current : currentStreams)
         if (!stream.equals(current))
         {
            // stream is not in the list
            if (updatedIndex >= updatedStreams.length)
               return;

            updatedStreams[updatedIndex++] = current;
         }

      streams = updatedStreams;

      for (final StreamHandler current : updatedStreams)
         current.siblings = updatedStreams;

      Arrays.fill(currentStreams, null);
      // Queued work on the removed stream is cancelled, and its decoder is started if it was
      // configured.
      stream.cancelPending();

      if (stream.configured)
         stream.decoder.start();
   }

   // run on playback thread
   @Override
   public final void handleMessage(final Message message)
   {
      switch (message.what)
      {
      case 2: // all streams prepared, start the timer
         if (!playing)
         {
            playing = true;
            MediaPlayerController.logInfo("run timer");
            controller.play();
            timerStarted = true;
            player.dispatchMessageArgs(3, null);
         }
         break;
      case 3: // play
         // From PAUSE this resumes; from PLAY or PREPARE nothing happens; from IDLE or STOP
         // control goes to the fresh-start path below.
         if (PlayState.IDLE != player.pendingState && PlayState.STOP != player.pendingState)
         {
            if (PlayState.PAUSE == player.pendingState)
            {
               MediaPlayerController.logInfo("PLAY after pause");

               try
               {
                  removeCallbacks(timeoutTask);

                  if (null == message.obj)
                     player.core.play();
                  else
                  {
                     final long position = clampPosition(
                        (long) message.obj, player.duration
                     );

                     player.core.seekTo(position);

                     // Live streams still seek the core, but they keep their position and their
                     // decoders are not reset.
                     if (seekable)
                     {
                        player.position = position;
                        MediaPlayerController.notifyPosition(player);

                        for (final StreamHandler stream : streams)
                        {
                           // Each stream is flushed and rebased on the new position, so its
                           // timestamps count from there.
                           stream.sendEmptyMessage(104);
                           stream.setStartTime(player.position);
                        }
                     }
                  }

                  // Configuring every stream starts the 102/103 chain; pendingState stays PREPARE
                  // until the streams finish caching and one of them sets PLAY.
                  for (final StreamHandler stream : streams)
                     stream.sendEmptyMessage(102);

                  player.pendingState = PlayState.PREPARE;
               } catch (final Exception exception)
               {
                  player.state = PlayState.PAUSE;
                  handleError(exception);
               }
            }
            break;
         }

         MediaPlayerController.logInfo("PLAY after stop");

         try
         {
            if (null == message.obj)
            {
               player.core.play();
               player.position = 0;
            }
            else
            {
               // The core seeks to the raw value, but the reported position is clamped to the
               // core's duration.
               player.core.seekTo((long) message.obj);
               player.position = clampPosition(
                  (long) message.obj, player.core.getDuration()
               );
            }

            MediaPlayerController.notifyPosition(player);
            // Duration is read only after playback starts, and seekable follows from it.
            player.duration = player.core.getDuration();
            seekable = player.duration > 0;

            for (final StreamHandler stream : streams)
            {
               stream.setStartTime(player.position);
               stream.decoder.setLooping(seekable);
               stream.sendEmptyMessage(102);
            }

            controller.setLooping(seekable);
            player.pendingState = PlayState.PREPARE;
         } catch (final Exception exception)
         {
            player.state = PlayState.STOP;
            handleError(exception);
         }
         break;
      case 4: // pause
         // Only PLAY or PREPARE can be paused; any other state returns without change.
         if (!player.pendingState.canPause() && PlayState.PREPARE != player.pendingState)
            return;

         MediaPlayerController.logInfo("PAUSE");

         try
         {
            player.core.pause();

            for (final StreamHandler stream : streams)
            {
               stream.cancelPending();

               if (!seekable)
                  stream.sendEmptyMessage(104); // for live
            }

            if (playing)
               controller.pause();

            playing = false;
            // Drops a pending timer start, so a pause during PREPARE is not undone by it.
            removeMessages(2);
            postDelayed(timeoutTask, timeoutMs);

            player.pendingState = PlayState.PAUSE;
         } catch (final Exception e)
         {
            // If the core refuses to pause, state goes back to PLAY and UNSUPPORT is reported.
            player.state = PlayState.PLAY;
            player.dispatchMessageArgs(6, PlayError.UNSUPPORT);
         }
         break;
      case 7: // release
         // Outside STOP or IDLE, control falls through into the stop case after requeuing 7, so
         // the second release finds STOP.
         if (PlayState.STOP != player.pendingState && PlayState.IDLE != player.pendingState)
         {
            // stop first and retry the release afterwards
            sendEmptyMessage(7);
         }
         else
         {
            MediaPlayerController.logInfo("RELEASE");
            player.pendingState = PlayState.IDLE;

            if (null != player.core)
               player.core.release();

            if (null != controller)
               controller.close();

            for (final StreamHandler stream : streams)
            {
               // Quits each stream's looper; streams built by PrepareThread share this handler's
               // looper.
               stream.getLooper().quit();
               stream.args = new Object[0];
            }

            getLooper().quit();
            Arrays.fill(streams, null);
            streams = new StreamHandler[0];
            player.duration = 0;
            player.core = null;
            controller = null;
            player.playerBackend = null;
            player.renderer = null;
            // Clearing playbackHandler lets a waiting PrepareThread build the next handler.
            player.playbackHandler = null;
            break;
         } // fall through
      case 6: // stop
         // Stops only from PLAY, PAUSE or PREPARE, so a repeated stop is ignored.
         if (!player.pendingState.isPlayingOrPaused() && PlayState.PREPARE != player.pendingState)
            break;
         MediaPlayerController.logInfo("STOP");
         player.pendingState = PlayState.STOP;

         if (timerStarted)
            controller.stop();

         timerStarted = false;

         // Each stream is reset and marked unconfigured, so the next play runs configure again.
         for (final StreamHandler stream : streams)
         {
            stream.cancelPending();
            stream.sendEmptyMessage(104);

            if (stream.configured)
               stream.decoder.start();

            stream.configured = false;
            stream.cacheFinished = false;
            stream.decodeFinished = false;
         }

         removeMessages(2);
         playing = false;
         seekable = false;
         removeCallbacks(timeoutTask);
         player.core.stopRecord();
         player.core.stop();

         if (player.options.contains(DisplayFlag.DISPLAY_BLACK_WHEN_STOP))
            if (null != player.renderer)
               player.renderer.drawBlack();
         break;
      default:
         break;
      }
   }
}

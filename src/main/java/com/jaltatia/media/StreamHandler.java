/*
 * Drives one decoder through messages on its looper: 102 configures the track, 103 polls until
 * frames are cached, 105 keeps polling decoder status, and 104 flushes it. Every status code goes
 * through handleCode, which lets polling go on or stops playback with an end, timeout, codec or
 * network result. The shared siblings array lets the stream that completes the set start playback
 * or end it. Timestamps become player positions relative to the start time PlayerHandler sets.
 */
package com.jaltatia.media;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatia.media.codec.MediaEncoder;
import com.jaltatia.media.codec.MediaEventListener;

final class StreamHandler extends Handler implements MediaEventListener
{
   /**
    * Shared array of every stream of the player, this one included; PlayerHandler replaces it on
    * each add or remove.
    */
   StreamHandler[] siblings;
   /**
    * Passed to decoder.addTrack on each configure; PrepareThread supplies the surface holder or
    * the context.
    */
   Object[] args;
   public boolean configured;
   boolean cacheFinished;
   boolean decodeFinished;
   final MediaEncoder decoder;
   final MediaPlayerController player;
   public final String tag;
   private boolean prepared;
   private boolean cacheConfirmed;
   private final int cacheMessage;
   /**
    * Stays -1 until the first timestamp after setStartTime, which becomes the base. Position is
    * timestamp - base + startTime, so with startTime 5000 and timestamps 120000 then 123000, the
    * position goes 5000 then 8000.
    */
   private long lastTimestamp;
   private long startTime;

   public StreamHandler(
      final MediaPlayerController mediaPlayer,
      final Looper looper,
      final MediaEncoder mediaDecoder,
      final String messageName
   )
   {
      super(looper);
      player = mediaPlayer;
      cacheMessage = 105;
      decoder = mediaDecoder;
      mediaDecoder.setListener(this);
      tag = messageName;
      lastTimestamp = -1;
   }

   /**
    * What 4 marks end of stream and first moves the position to the duration. Queued configure and
    * cache messages on all siblings are dropped, so no stream keeps polling after stop.
    */
   private void stopWithError(final int what, final PlayError error)
   {
      MediaPlayerController.logInfo("stop self");

      // end of stream: jump the progress to the end
      if (4 == what)
      {
         player.position = player.duration;
         MediaPlayerController.notifyPosition(player);
      }

      player.stop();

      for (final StreamHandler stream : siblings)
         stream.cancelPending();

      player.dispatchMessageArgs(what, error);
   }

   /**
    * 0 returns true; any other code goes through handleCode and returns false, so callers keep
    * waiting.
    */
   private boolean handleResult(final int what)
   {
      if (0 == what)
         return true;

      handleCode(what);
      return false;
   }

   /**
    * Returns true when polling should end: playback was stopped, a retry was posted, or the code
    * is unknown.
    */
   private boolean handleCode(final int code)
   {
      switch (code)
      {
      case -4:
         // With duration 60000, position 59500 is not below 59000, so the timeout counts as a
         // missed end of file; at 30000 it is a real timeout.
         if (player.duration <= 0 || player.position < player.duration - 1000)
         {
            MediaPlayerController.logError(tag, " call time out");
            stopWithError(6, PlayError.TIMEOUT);
            return true;
         }

         MediaPlayerController.logError("server didn't notify file end! ", tag);
         // fall through
      case -3:
         // Only a configured stream can finish caching; an unconfigured one ends playback at once.
         if (!cacheFinished)
         {
            if (configured)
            {
               MediaPlayerController.logInfo(tag, " cache finish");
               cacheFinished = true;
            }
            else
            {
               stopWithError(4, null);
               return true;
            }

            break;
         }
         else
            break;

      case -1:
         if (!cacheFinished)
            return true;

         if (!decodeFinished)
         {
            MediaPlayerController.logInfo(tag, " decode finish");
            decodeFinished = true;

            boolean allFinished = true;

            for (final StreamHandler stream : siblings)
               if (!stream.decodeFinished)
               {
                  allFinished = false;
                  break;
               }

            // Only the last stream to finish decoding ends playback.
            if (allFinished)
               stopWithError(4, null);
            break;
         }

         break;
      case 0: // fall through
      case 1:
         break;
      case -5:
         stopWithError(6, PlayError.CODEC);
         return true;
      case -6:
         post(new StreamErrorTask(this));
         return true;
      case -2:
         stopWithError(6, PlayError.NETWORK);
         return true;
      default:
         return true;
      }

      return false;
   }

   /**
    * Reset (104) is not removed, so a reset sent right after this still runs.
    */
   final void cancelPending()
   {
      removeMessages(102);
      removeMessages(cacheMessage);
      removeMessages(103);
   }

   @Override // MediaEventListener
   public final void onOutputTimestamp(final int code, final long timestamp)
   {
      // Position moves only in PLAY or PREPARE; output during pause or stop is ignored, codes
      // included.
      if (PlayState.PLAY == player.pendingState || PlayState.PREPARE == player.pendingState)
      {
         handleCode(code);

         if (timestamp >= 0)
         {
            if (lastTimestamp < 0)
               lastTimestamp = timestamp;

            player.position = timestamp - lastTimestamp + startTime;
            MediaPlayerController.notifyPosition(player);
         }
      }
   }

   final void setStartTime(final long value)
   {
      lastTimestamp = -1;
      startTime = value;
   }

   @Override // MediaEventListener
   public final void onFormatChanged(final MediaFormat mediaFormat)
   {
      // Only video formats are reported, as what 2 with height before width.
      if (mediaFormat.getString(MediaFormat.KEY_MIME).contains("video"))
         player.dispatchMessageArgs(
            2,
            null,
            mediaFormat.getInteger(MediaFormat.KEY_HEIGHT),
            mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
         );
   }

   public final void setArgs(Object... input)
   {
      args = input;
   }

   @Override
   public final void handleMessage(final Message message)
   {
      switch (message.what)
      {
      case 102: // configure
         if (!configured)
         {
            // 0 is success, 1 asks for a retry by requeuing 102, and any other result goes to
            // handleCode.
            final int result = decoder.addTrack(args);
            boolean succeed;

            if (0 == result)
               succeed = true;
            else
            {
               succeed = false;

               if (1 == result)
                  sendEmptyMessage(102);
               else
                  handleCode(result);
            }

            if (succeed)
            {
               configured = true;
               MediaPlayerController.logInfo(tag, " configure ok");
            }
            else
               return;
         }
         // fall through
      case 103: // cache
         // Latches once getFrameCount returns 0, so later polls need only the track count.
         if (!cacheConfirmed)
            if (handleResult(decoder.getFrameCount()))
               cacheConfirmed = true;

         // Keeps requeuing 103 until both counts report 0, unless caching has already finished.
         if (!(handleResult(decoder.getTrackCount()) && cacheConfirmed) && !cacheFinished)
         {
            sendEmptyMessage(103);
            return;
         }

         cacheConfirmed = false;
         prepared = true;
         MediaPlayerController.logInfo(tag, " cache ok");

         // While paused, the stream stays prepared but does not start playback.
         if (PlayState.PAUSE != player.pendingState)
         {
            removeMessages(103);

            boolean allPrepared = true;

            for (final StreamHandler stream : siblings)
               if (!stream.prepared)
               {
                  allPrepared = false;
                  break;
               }

            if (allPrepared)
            {
               MediaPlayerController.logInfo("all stream prepared");

               player.pendingState = PlayState.PLAY;
               player.postToHandler(2, null);

               // Cleared so that the next round, after a seek or resume, waits for every stream
               // again.
               for (final StreamHandler stream : siblings)
                  stream.prepared = false;
            }
         }
         // fall through
      case 105:
         // Polls again only while both codes allow it; the frame count is checked only when the
         // track count allowed it.
         if (!handleCode(decoder.getTrackCount()) && !handleCode(decoder.getFrameCount()))
            sendEmptyMessage(cacheMessage);
         break;
      case 104: // reset
         // PlayerHandler sends this on seek, stop and live pause; clearing the end flags lets the
         // stream finish again.
         cacheFinished = false;
         decodeFinished = false;
         decoder.flush();
         break;
      default:
         break;
      }
   }
}

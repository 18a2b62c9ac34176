/*
 * Builds a player's playback pipeline on its own looper thread once the looper is ready. It waits
 * for any earlier playback handler to be released, creates a PlayerHandler on this looper, picks a
 * core and sample sources by URI scheme and extension, and wraps the decoders in StreamHandlers.
 * Which streams are added and which object acts as clock depend on whether audio, video or both
 * are enabled. The chosen backend is prepared and handed to the handler last.
 */
package com.jaltatia.media;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.jaltatia.media.codec.MediaSample;
import com.jaltatia.media.codec.SurfaceRenderer;

final class PrepareThread extends HandlerThread
{
   final MediaPlayerController player;

   PrepareThread(
      final MediaPlayerController mediaPlayer,
      final String name
   )
   {
      super(name);

      player = mediaPlayer;
   }

   @Override
   protected final void onLooperPrepared()
   {
      MediaPlayerController.logInfo("PREPARE cache thread start, threadID=" + getId());

      final Looper looper = getLooper();

      // wait until the previous playback handler has been released
      while (null != player.playbackHandler)
         SystemClock.sleep(20);

      // Messages for this handler queue until onLooperPrepared returns and the looper starts, so
      // controller is set before any of them are handled.
      player.playbackHandler = new PlayerHandler(player, looper);

      // Schemes other than file, rtsp and http throw UnsupportedOperationException.
      final String scheme = player.uri.getScheme();

      final MediaSample videoSample;
      final MediaSample audioSample;

      switch (scheme)
      {
      // A .ts file goes through the native client like a network URL. Other files must end in
      // .h264 (video only) or .aac (audio only); any other ending throws.
      case "file":
         final String path = player.uri.getLastPathSegment();

         if (path.endsWith(".ts"))
         {
            final MediaClientJNI httpCore = new MediaClientJNI(
               player.uri.toString()
            );

            httpCore.setHttpParams(player.httpParams);
            httpCore.setUIHandler(player.uiHandler);
            httpCore.setStream(player.audioEnabled, player.videoEnabled);
            player.updateScreenOn();
            player.core = httpCore.getController();
            videoSample = httpCore.getVideoBuffer();
            audioSample = httpCore.getAudioBuffer();
            break;
         }

         final MediaSource source = new MediaSource(player.uri.toString());

         player.core = source.filePlayer;
         videoSample = source.h264Reader;
         audioSample = source.aacReader;

         if (path.endsWith(".h264"))
         {
            player.videoEnabled = true;
            player.audioEnabled = false;
         }
         else if (path.endsWith(".aac"))
         {
            player.videoEnabled = false;
            player.audioEnabled = true;
         }
         else
            throw new UnsupportedOperationException("unsupport file " + player.uri);
         break;
      case "rtsp":
      case "http":
         final MediaClientJNI httpCore = new MediaClientJNI(
            player.uri.toString()
         );

         httpCore.setHttpParams(player.httpParams);
         httpCore.setUIHandler(player.uiHandler);
         httpCore.setStream(
            player.audioEnabled,
            player.videoEnabled
         );
         player.updateScreenOn();
         player.core = httpCore.getController();
         videoSample = httpCore.getVideoBuffer();
         audioSample = httpCore.getAudioBuffer();
         break;
      default:
         throw new UnsupportedOperationException("unsupport url " + player.uri);
      }

      final GLSurfaceView view;

      // Without a view reference, the video decoder receives a null view.
      if (null != player.viewRef)
         view = (GLSurfaceView) player.viewRef.get();
      else
         view = null;

      final boolean scaleToFit = ScaleType.FIT_XY == player.scaleType;
      final VideoDecoder videoListener = new VideoDecoder(videoSample, view, scaleToFit);

      player.renderer = videoListener.renderer;

      final MediaPipeline audioDevice = new MediaPipeline(audioSample);
      // The audio pipeline is the default clock; the video-only branch replaces it with a
      // PlaybackTimer.
      SurfaceRenderer playerBackend = audioDevice;
      final StreamHandler videoStream = new StreamHandler(
         player, looper, videoListener, "video"
      );

      // These args reach decoder.addTrack when the stream configures.
      videoStream.setArgs(player.surfaceHolder);

      final StreamHandler audioStream = new StreamHandler(
         player, looper, audioDevice, "audio"
      );

      audioStream.setArgs(player.context);

      // With audio and video, the audio pipeline is the clock on its own timer thread, and the
      // video decoder is its listener.
      if (player.audioEnabled && player.videoEnabled)
      {
         player.playbackHandler.addStream(videoStream);
         player.playbackHandler.addStream(audioStream);

         final HandlerThread timerThread =  new HandlerThread("player timer");

         timerThread.start();

         final Handler timerHandler = new Handler(timerThread.getLooper());

         MediaPlayerController.logInfo("timer thread start, threadID=" + timerThread.getId());
         player.playerBackend = audioDevice;
         playerBackend.setHandler(timerHandler);
         playerBackend.addListeners(videoListener);
      }
      else if (!player.audioEnabled && player.videoEnabled)
      {
         // With video only, a PlaybackTimer driven by the playback handler is the clock.
         player.playbackHandler.addStream(videoStream);

         playerBackend = new PlaybackTimer(player);

         MediaPlayerController.logInfo("timer thread start");
         playerBackend.setHandler(player.playbackHandler);
         playerBackend.addListeners(videoListener);
         videoListener.queueSamples(audioSample);
      }
      else if (player.audioEnabled && !player.videoEnabled)
      {
         // With audio only, the audio pipeline clocks itself with no listeners and takes the video
         // sample source as upstream.
         player.playbackHandler.addStream(audioStream);

         final HandlerThread timerThread = new HandlerThread(toString() + " timer");

         timerThread.start();

         final Handler timerHandler = new Handler(timerThread.getLooper());

         MediaPlayerController.logInfo("timer thread start");
         player.playerBackend = audioDevice;
         playerBackend.setHandler(timerHandler);
         playerBackend.addListeners();
         audioDevice.upstream = videoSample;
      }
      else
      {
         // With no stream enabled, the player is released and nothing is prepared.
         MediaPlayerController.logError("no stream set!");
         player.release();
         return;
      }

      // The backend is prepared before the handler receives it as controller.
      playerBackend.prepare();
      player.playbackHandler.setController(playerBackend);
   }
}

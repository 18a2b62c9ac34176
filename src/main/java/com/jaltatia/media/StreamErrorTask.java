package com.jaltatia.media;

/**
 * Posted for code -6, so startVideoStream runs on the stream's looper after the current message.
 */
final class StreamErrorTask implements Runnable
{
   final StreamHandler stream;

   StreamErrorTask(final StreamHandler targetStream)
   {
      stream = targetStream;
   }

   @Override
   public final void run()
   {
      MediaPlayerController.startVideoStream(stream.player, stream);
   }
}

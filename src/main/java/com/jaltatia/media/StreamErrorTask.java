package com.jaltatia.media;

/**
 * Posted for code -6, so onStreamError runs on the stream's looper after the current message.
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
      stream.player.onStreamError(stream);
   }
}

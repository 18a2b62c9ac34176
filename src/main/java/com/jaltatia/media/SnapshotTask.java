/*
 * Takes a snapshot from the player's renderer and dispatches it to the player's listeners. With a
 * file path, it grabs the current frame and saves it as a full-quality JPEG, keeping the path only
 * if the write succeeded; without one, it sends the renderer's thumbnail. A Bundle carries the
 * path under "filePath", null when absent or failed.
 */
package com.jaltatia.media;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.jaltatia.media.codec.SnapshotSource;

import java.io.File;
import java.io.FileOutputStream;

final class SnapshotTask implements Runnable
{
   final MediaPlayerController player;
   private final String path;

   SnapshotTask(final MediaPlayerController mediaPlayer)
   {
      player = mediaPlayer;
      path = null;
   }

   @Override
   public final void run()
   {
      Bitmap bitmap = null;
      final SnapshotSource snapshotSource = player.renderer;
      String path = this.path;

      // Without a renderer, the event still goes out with a null bitmap.
      if (null != snapshotSource)
      {
         if (null != path)
         {
            boolean succeed = false;
            File file = null;

            FileOutputStream outputStream = null;

            try
            {
               bitmap = snapshotSource.getCurrentFrame();
               file = new File(path);

               //noinspection ResultOfMethodCallIgnored
               file.getParentFile().mkdirs();
               outputStream = new FileOutputStream(file);
               succeed = bitmap.compress(
                  Bitmap.CompressFormat.JPEG,
                  100,
                  outputStream
               );
            } catch (final Exception exception)
            {
               exception.printStackTrace();
            } finally
            {
               try
               {
                  outputStream.close();

                  // A failed compress or write can leave a partial file, so the file is deleted
                  // and no path is reported.
                  if (!succeed)
                  {
                     path = null;
                     file.delete();
                  }
               } catch (final Exception e)
               {
                  e.printStackTrace();

                  if (!succeed)
                     path = null;
               }
            }
         }
         else
            bitmap = snapshotSource.getThumbnail();
      }

      final Bundle data = new Bundle();

      data.putString("filePath", path);
      MediaPlayerController.dispatchEvent(player, bitmap, data, null);
   }
}

package com.jaltatia.wearablecamera.core.download;

import android.graphics.Bitmap;

import com.a.a.b.b.a_2;
import com.a.a.b.b.e;
import com.a.a.b.d.c;
import com.a.a.b.f_2;
import com.jaltatia.h264decoder.H264SoftwareDecoder;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Decodes video, loop and elapsed media through H264SoftwareDecoder and passes other media to the
 * superclass. BaseImageLoader.releaseResources releases the decoder.
 */
public final class FileBitmapDecoder
  extends a_2
{
  H264SoftwareDecoder decoder = new H264SoftwareDecoder();
  
  public FileBitmapDecoder() {
    super(false);
  }
  
  /**
   * Any decoder exception yields null and is not rethrown.
   */
  private Bitmap decodeFile(String path, int w, int h) { Bitmap result = null;
    try {
      result = decoder.decodeFile(path, w, h);
    } catch (Exception localException) {
      Logger.reset();
    }
    return result;
  }
  
  @Override
  public final Bitmap a(e paramE) {
    Bitmap localBitmap = null;
    try {
      String uri = paramE.b();
      // Video and elapsed media are decoded from the file, others by the default decoder
      if ((MediaUtils.isVideoOrLoop(MediaUtils.parseTypeFlag(uri))) || (MediaUtils.isElapsed(MediaUtils.parseTypeFlag(uri)))) {
        // With inScaled set, the two sizes from paramE.c() are passed. Otherwise 0 and 0 are
        // passed.
        if (paramE.d().inScaled)
        {
          uri = paramE.a();
          localBitmap = decodeFile(c.FILE.c(uri), paramE.c().a(), paramE.c().b());
        } else {
          uri = paramE.a();
          localBitmap = decodeFile(c.FILE.c(uri), 0, 0);
        }
      }
      else {
        localBitmap = super.a(paramE);
      }
    } catch (InvalidUriException e) {
      // An unparsable uri yields null.
      Logger.error(f_2.a, "InvalidUirFormatException", e);
    }
    return localBitmap;
  }
}

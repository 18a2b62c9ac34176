/*
 * Decodes thumbnails for the image loader. Video, loop and elapsed media go through an H.264
 * software decoder reading the local file, and everything else goes through the library's default
 * decoder. A failure inside the H.264 path yields a null bitmap instead of an exception.
 * BaseImageLoader.releaseResources releases the decoder field when the loader is done.
 */
package com.jaltatia.wearablecamera.core.download;

import android.graphics.Bitmap;

import java.io.IOException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.jaltatia.h264decoder.H264SoftwareDecoder;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.utils.Logger;

public final class FileBitmapDecoder
  extends BaseImageDecoder
{
  /**
   * One decoder instance serves every decode call on this object; BaseImageLoader reads this field
   * directly to release it.
   */
  H264SoftwareDecoder decoder = new H264SoftwareDecoder();
  
  public FileBitmapDecoder() {
    super(false);
  }
  
  /**
   * Catches every exception from the decoder and returns null, so callers must handle a null
   * bitmap.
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
  public final Bitmap decode(ImageDecodingInfo paramE) throws IOException {
    Bitmap localBitmap = null;
    try {
      // The type flag is parsed from the original uri, while the file path comes from getImageUri
      // with the file scheme prefix cropped off.
      String uri = paramE.getOriginalImageUri();
      // Video and elapsed media are decoded from the file, others by the default decoder
      if ((MediaUtils.isVideoOrLoop(MediaUtils.parseTypeFlag(uri))) || (MediaUtils.isElapsed(MediaUtils.parseTypeFlag(uri)))) {
        // With inScaled set, the two sizes from getTargetSize() are passed. Otherwise 0 and 0 are
        // passed.
        if (paramE.getDecodingOptions().inScaled)
        {
          uri = paramE.getImageUri();
          localBitmap = decodeFile(Scheme.FILE.crop(uri), paramE.getTargetSize().getWidth(), paramE.getTargetSize().getHeight());
        } else {
          uri = paramE.getImageUri();
          localBitmap = decodeFile(Scheme.FILE.crop(uri), 0, 0);
        }
      }
      else {
        localBitmap = super.decode(paramE);
      }
    } catch (InvalidUriException e) {
      // A uri whose type flag cannot be parsed is logged, and null is returned.
      Logger.error(ImageLoader.TAG, "InvalidUirFormatException", e);
    }
    return localBitmap;
  }
}

package com.jaltatia.wearablecamera.core.download;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.utils.Logger;

public abstract class BaseImageLoader extends ImageLoader
{
  protected DownloadManager processor;

  /**
   * The decoder the subclass passes to its configuration; releaseResources releases it.
   */
  protected FileBitmapDecoder bitmapDecoder;
  
  public BaseImageLoader(DownloadManager manager) {
    processor = manager;
  }
  
  /**
   * Subclasses supply the options object.
   */
  public abstract ImageScaleType newOptions();
  
  /**
   * Releases the H.264 decoder of the subclass's FileBitmapDecoder.
   */
  public final void releaseResources()
  {
    Logger.flush();
    bitmapDecoder.decoder.release();
  }
}

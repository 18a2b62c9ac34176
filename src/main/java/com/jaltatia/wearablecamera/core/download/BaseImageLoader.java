package com.jaltatia.wearablecamera.core.download;

import com.a.a.b.f_2;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.utils.Logger;

public abstract class BaseImageLoader extends f_2
{
  protected DownloadManager processor;
  
  public BaseImageLoader(DownloadManager manager) {
    processor = manager;
  }
  
  /**
   * Subclasses supply the options object.
   */
  public abstract com.a.a.b.a.h newOptions();
  
  /**
   * a() must return a FileBitmapDecoder, or the cast throws ClassCastException.
   */
  public final void releaseResources()
  {
    Logger.flush();
    ((FileBitmapDecoder)a()).decoder.release();
  }
}

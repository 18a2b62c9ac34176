/*
 * Declares the start, success and failure callbacks a download observer implements.
 */
package com.jaltatia.wearablecamera.core.download;

public abstract interface DownloadListener
{
  public abstract void onStart();
  
  public abstract void onSuccess();
  
  public abstract void onFailure();
}

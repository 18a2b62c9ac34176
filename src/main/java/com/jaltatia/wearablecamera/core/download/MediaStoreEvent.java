/*
 * Carries a result type, code and payload from MediaStoreManager's background handlers to its
 * main-thread handler.
 */
package com.jaltatia.wearablecamera.core.download;

final class MediaStoreEvent
{
  int resultCode;
  public int type;
  public Object payload;
  
  public MediaStoreEvent(int type, int resultCode, Object payload)
  {
    this.type = type;
    this.payload = payload;
    this.resultCode = resultCode;
  }
}

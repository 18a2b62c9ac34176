/*
 * Receives MediaStoreManager change notifications as type, result code and payload.
 */
package com.jaltatia.wearablecamera.core.download;

public abstract interface MediaStoreListener
{
  public abstract void onChanged(int paramInt1, int paramInt2, Object paramObject);
}

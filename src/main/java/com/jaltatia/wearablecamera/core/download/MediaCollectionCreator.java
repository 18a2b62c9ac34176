/*
 * Rebuilds a MediaCollection from the single string its writeToParcel writes, and makes typed
 * arrays.
 */
package com.jaltatia.wearablecamera.core.download;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaCollectionCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new MediaCollection(paramParcel.readString());
  }
  
  public final Object[] newArray(int paramInt) {
    return new MediaCollection[paramInt];
  }
}

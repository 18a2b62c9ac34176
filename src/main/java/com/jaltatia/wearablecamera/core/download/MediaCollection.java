/*
 * Parcelable holder of a collection name, kept as stored and base64-decoded only by getName.
 * Parcelling writes just the name string, and CREATOR rebuilds the object through
 * MediaCollectionCreator, so a round trip keeps the same raw name. Equality compares raw names,
 * with two null names counting as equal.
 */
package com.jaltatia.wearablecamera.core.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.wearablecamera.utils.CommonUtils;

public class MediaCollection
  implements Parcelable
{
  private String name;
  /**
   * Shared instance with an empty name, so isNamed is false for it.
   */
  private static MediaCollection EMPTY = new MediaCollection();
  
  public static final Parcelable.Creator CREATOR = new MediaCollectionCreator();
  
  private MediaCollection() {
    this("");
  }
  
  public MediaCollection(String name) {
    this.name = name;
  }
  
  public static MediaCollection getInstance() {
    return EMPTY;
  }
  
  public final boolean isNamed() {
    return (name != null) && (!name.isEmpty());
  }
  
  public final String getName() {
    return CommonUtils.base64Decode(name);
  }
  
  public int describeContents() {
    return 0;
  }
  
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    MediaCollection mediaCollection = (MediaCollection)obj;
    if (name == null) {
      if (mediaCollection.name != null)
        return false;
    } else
      if (!name.equals(mediaCollection.name))
        return false;
    return true;
  }
  
  public String toString()
  {
    // Returns the raw, still-encoded name, unlike getName.
    return name;
  }
  
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(name);
  }
}

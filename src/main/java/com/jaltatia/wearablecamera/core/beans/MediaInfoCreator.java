/*
 * Parcelable.Creator behind MediaInfo.CREATOR: rebuilds a MediaInfo through its Parcel constructor
 * and allocates typed MediaInfo arrays.
 */
package com.jaltatia.wearablecamera.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaInfoCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel source) {
        return new MediaInfo(source);
    }

    @Override
    public final Object[] newArray(int size) {        
        return new MediaInfo[size];
    }
}

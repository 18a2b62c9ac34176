/*
 * Parcelable creator callbacks that rebuild TPViewPager.SavedState from a parcel with the supplied
 * class loader, and allocate arrays of it.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.os.Parcel;

final class SavedStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks
{

    SavedStateCreator()
    {
        super();
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classloader)
    {
        return new TPViewPager.SavedState(parcel, classloader);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new TPViewPager.SavedState[i];
    }
}

/*
 * Parcelable.Creator that rebuilds a VersionItem from a Parcel and makes VersionItem arrays of a
 * given length.
 */
package com.lanrovan.data;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VersionItem(parcel);
    }

    @Override
    public final Object[] newArray(int len) {
        return new VersionItem[len];
    }
}

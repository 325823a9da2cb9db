/*
 * Parcelable.Creator that builds a VideoThirdModleUpdate from a Parcel through its Parcel
 * constructor, and allocates typed VideoThirdModleUpdate arrays of the requested size.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoThirdModleUpdateCreator implements  Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VideoThirdModleUpdate(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoThirdModleUpdate[size];
    }

}

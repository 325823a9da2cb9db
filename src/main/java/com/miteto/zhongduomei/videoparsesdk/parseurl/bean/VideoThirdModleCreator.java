/*
 * Parcelable.Creator behind VideoThirdModle.CREATOR: createFromParcel hands the parcel to the
 * VideoThirdModle constructor, and newArray allocates a typed VideoThirdModle array.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoThirdModleCreator implements  Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VideoThirdModle(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoThirdModle[size];
    }

}

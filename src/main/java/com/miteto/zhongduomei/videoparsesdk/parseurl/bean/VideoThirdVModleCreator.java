/*
 * Parcelable.Creator behind VideoThirdVModle.CREATOR; reading VideoThirdModle's array goes through
 * it to rebuild each element from the parcel.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoThirdVModleCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VideoThirdVModle(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoThirdVModle[size];
    }

}

/*
 * A Parcelable with no state of its own, so writing and reading it move no data beyond what the
 * Parcel framework records for the object.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.miteto.zhongduomei.videoparsesdk.base.SdkMarker;

/**
 * Parcelable marker for an update of a parsed video; it carries no fields of its own.
 */
public class VideoThirdModleUpdate extends SdkMarker implements Parcelable {

    public static final Creator<VideoThirdModleUpdate> CREATOR = new VideoThirdModleUpdateCreator();

    public VideoThirdModleUpdate() {
    }

    /**
     * Reads nothing, matching writeToParcel; a field added later must be written there and read
     * here in the same order.
     */
    protected VideoThirdModleUpdate(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

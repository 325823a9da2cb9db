/*
 * Holds two strings, C and U, as one element of the array that VideoThirdModle carries, and makes
 * them Parcelable. writeToParcel writes C then U, and the Parcel constructor, reached through
 * VideoThirdVModleCreator, reads them in that order.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.miteto.zhongduomei.videoparsesdk.base.SdkMarker;

public class VideoThirdVModle extends SdkMarker implements Parcelable {

    public static final Creator<VideoThirdVModle> CREATOR = new VideoThirdVModleCreator();

    public VideoThirdVModle() {
    }

    protected VideoThirdVModle(Parcel parcel) {
        this.C = parcel.readString();
        this.U = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String C;
    private String U;

    public String getC() {
        return C;
    }

    public String getU() {
        return U;
    }

    public void setC(String C) {
        this.C = C;
    }

    public void setU(String U) {
        this.U = U;
    }

    /**
     * Keep this order in step with the Parcel constructor; swapping it would put U's value into C
     * on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(C);
        dest.writeString(U);
    }
}

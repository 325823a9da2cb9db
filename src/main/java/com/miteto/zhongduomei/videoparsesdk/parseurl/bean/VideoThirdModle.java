/*
 * Holds one parsed video result as ten strings (source, url, title, formatList, formatCodeList,
 * thumb, ts, te, TYPE, C) plus an array of VideoThirdVModle entries, and lets it be passed through
 * an Android Parcel. writeToParcel writes the ten strings and then the array. The Parcel
 * constructor, reached through the CREATOR instance of VideoThirdModleCreator, reads them back in
 * that same order. Any change to the field order in one method has to be mirrored in the other, or
 * every later field is read from the wrong slot.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.miteto.zhongduomei.videoparsesdk.base.SdkMarker;

import java.util.Arrays;

public class VideoThirdModle extends SdkMarker implements Parcelable {

    /**
     * Array of VideoThirdVModle entries; it is written last in the parcel and stays null when it
     * was never set or the parcel held none.
     */
    private VideoThirdVModle[] V;
    private String source;
    private String url;
    private String title;
    private String formatList;
    private String formatCodeList;
    private String thumb;
    private String ts;
    private String te;
    private String  TYPE;
    private String C;

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel; it delegates to the protected Parcel constructor.
     */
    public static final Creator<VideoThirdModle> CREATOR = new VideoThirdModleCreator();

    public VideoThirdModle() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the ten strings first, then the
     * array.
     */
    protected VideoThirdModle(Parcel parcel) {
        this.source = parcel.readString();
        this.url = parcel.readString();
        this.title = parcel.readString();
        this.formatList = parcel.readString();
        this.formatCodeList = parcel.readString();
        this.thumb = parcel.readString();
        this.ts = parcel.readString();
        this.te = parcel.readString();
        this.TYPE = parcel.readString();
        this.C = parcel.readString();
        // readParcelableArray returns a Parcelable[], so copy into the typed array
        Parcelable[] parcelables = parcel.readParcelableArray(VideoThirdVModle.class.getClassLoader());
        // A null result leaves V null, so a model written with a null array comes back with a null
        // array. A three-element result becomes a three-element VideoThirdVModle[], and an element
        // of another type would make copyOf throw ArrayStoreException.
        if (parcelables != null) {
            this.V = Arrays.copyOf(parcelables, parcelables.length, VideoThirdVModle[].class);
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getC() {
        return C;
    }

    public String getFormatCodeList() {
        return formatCodeList;
    }

    public String getFormatList() {
        return formatList;
    }

    public String getSource() {
        return source;
    }

    public String getTYPE() {
        return TYPE;
    }

    public String getTe() {
        return te;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getTs() {
        return ts;
    }

    public String getUrl() {
        return url;
    }

    public VideoThirdVModle[] getV() {
        return V;
    }

    public void setC(String C) {
        this.C = C;
    }

    public void setFormatCodeList(String formatCodeList) {
        this.formatCodeList = formatCodeList;
    }

    public void setFormatList(String formatList) {
        this.formatList = formatList;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public void setTe(String te) {
        this.te = te;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setV(VideoThirdVModle[] V) {
        this.V = V;
    }

    /**
     * Arrays.toString prints "null" for a missing V instead of throwing, and each element is
     * printed with the toString it inherits.
     */
    @Override
    public String toString() {
        return "VideoThirdModle{" +
                "V=" + Arrays.toString(V) +
                ", source='" + source + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", formatList='" + formatList + '\'' +
                ", formatCodeList='" + formatCodeList + '\'' +
                ", thumb='" + thumb + '\'' +
                ", ts='" + ts + '\'' +
                ", te='" + te + '\'' +
                ", TYPE='" + TYPE + '\'' +
                ", C='" + C + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This string order is the format that the Parcel constructor reads back, so reorder both
        // methods or neither.
        dest.writeString(source);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(formatList);
        dest.writeString(formatCodeList);
        dest.writeString(thumb);
        dest.writeString(ts);
        dest.writeString(te);
        dest.writeString(TYPE);
        dest.writeString(C);
        // The array goes last. Flags 0 is passed on to each element's writeToParcel, and a null V
        // reads back as null.
        dest.writeParcelableArray(V, 0);
    }
}

package com.wellatro.design.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.FavoriteCategoryCreator;
import unnamed.JsonUtils;

/**
 * Parcelable holder for one favorites category; the field order written in writeToParcel must
 * match the order FavoriteCategoryCreator reads back.
 */
public class FavoriteCategory implements Parcelable{
    public String name;
    public String id;
    public String image;
    public int count;
    public String lastUpdate;

    public static FavoriteCategory fromJson(JSONObject json){
        FavoriteCategory favoriteCategory = new FavoriteCategory();
        favoriteCategory.name = JsonUtils.getString(json, "name");
        favoriteCategory.id = JsonUtils.getString(json, "id");
        favoriteCategory.image = JsonUtils.getString(json, "image");
        // A missing "count" key yields 0, so count is never left unset.
        favoriteCategory.count = JsonUtils.getInt(json, "count", 0);
        favoriteCategory.lastUpdate = JsonUtils.getString(json, "last_update");
        return favoriteCategory;
    }

    @Override
    public String toString() {
        return "FavoriteCategory{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", count=" + count +
                ", last_update='" + lastUpdate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, id, image, count, lastUpdate; changing it breaks restoring from a
        // saved Bundle.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(image);
        dest.writeInt(count);
        dest.writeString(lastUpdate);
    }

    /**
     * Raw Creator type; getParcelable callers cast the result to FavoriteCategory.
     */
    public static final  Parcelable.Creator CREATOR = new FavoriteCategoryCreator();

}

/*
 * Holds one favorites category (name, id, image, item count, last-update text), built from a JSON
 * object or restored from a Parcel so it can be carried in a Bundle. fromJson and the Parcel path
 * fill the same five fields.
 */
package com.wellatro.design.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonHelper;

public class FavoriteCategory implements Parcelable{
    public String name;
    public String id;
    public String image;
    public int count;
    public String lastUpdate;

    public static FavoriteCategory fromJson(JSONObject json){
        FavoriteCategory favoriteCategory = new FavoriteCategory();
        favoriteCategory.name = JsonHelper.getJsonString(json, "name");
        favoriteCategory.id = JsonHelper.getJsonString(json, "id");
        favoriteCategory.image = JsonHelper.getJsonString(json, "image");
        // 0 is passed as the default for the count.
        favoriteCategory.count = JsonHelper.getJsonInt(json, "count", 0);
        // The JSON key is "last_update", not the field name, and toString prints it under that key
        // too.
        favoriteCategory.lastUpdate = JsonHelper.getJsonString(json, "last_update");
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
        // Fields are written in a fixed order (name, id, image, count, lastUpdate), and
        // createFromParcel reads them back by position, so adding or reordering a field means
        // changing both methods together.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(image);
        dest.writeInt(count);
        dest.writeString(lastUpdate);
    }

    /**
     * Android looks up this creator by the field name CREATOR when unparceling, as when
     * FavoriteActivity reads back its saved "category".
     */
    public static final  Parcelable.Creator CREATOR = new FavoriteCategoryCreator();

    static class FavoriteCategoryCreator implements Parcelable.Creator<FavoriteCategory> {
        @Override
        public FavoriteCategory createFromParcel(Parcel source) {
            FavoriteCategory favoriteCategory = new FavoriteCategory();
            favoriteCategory.name = source.readString();
            favoriteCategory.id = source.readString();
            favoriteCategory.image = source.readString();
            favoriteCategory.count = source.readInt();
            favoriteCategory.lastUpdate = source.readString();
            return favoriteCategory;
        }

        @Override
        public FavoriteCategory[] newArray(int size) {
            return new FavoriteCategory[size];
        }
    }

}

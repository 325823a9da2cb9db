/*
 * Holds one bookshelf entry whose fields are mapped from JSON by Gson names, plus two UI-only
 * flags. Two entries are equal when their non-empty uuids match.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookShelfItem {
    @Expose
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("bookname")
    public String bookName;
    @SerializedName("cover")
    public String coverUrl;

    public boolean isChecked;
    public boolean isAddButton;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // An item with an empty uuid equals only itself.
        if (TextUtils.isEmpty(uuid) || !(o instanceof BookShelfItem))
            return false;
        return TextUtils.equals(uuid, ((BookShelfItem) o).uuid);
    }

}

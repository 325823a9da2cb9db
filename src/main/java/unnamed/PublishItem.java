/*
 * Value object for one cell of the picture list: a NORMAL picture identified by text, or the
 * ADDITION tile. equals and hashCode both use type, text and extra, so indexOf and other lookups
 * match items by content rather than identity.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 图片项：图片的id与item type
 */
public class PublishItem {
    public JSONObject extra;
    public ItemType type;
    //存储在server的图片的id
    public String text;

    public enum ItemType {
        NORMAL,//普通item项
        ADDITION//添加图片
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublishItem that = (PublishItem) o;

        if (type != that.type) return false;
        if (!TextUtils.equals(that.text, text)) return false;
        return that.extra != null ? that.extra.equals(this.extra) : this.extra == null;

    }

    @Override
    public int hashCode() {
        int result = (extra != null ? extra.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }
}

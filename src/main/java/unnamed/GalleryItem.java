/*
 * Parses a gallery document from JSON. fromJson creates an item, fills it through parseFields and
 * returns null when the result has no docId. parseFields first runs NewsItem2.parseFields for the
 * shared fields, then reads the gallery keys. It keeps gallery_extra and address_bar_channel as
 * JSON strings rather than objects. The method is generic, so subclasses can reuse it and get
 * their own type back.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A picture gallery document (ctype "picture_gallery").
 */
public class GalleryItem extends NewsItem2 implements Serializable {

    /** One picture of the gallery. */
    public static class Picture implements Serializable {
        public String imageUrl;
        public String description;
    }

    public Picture[] pictures;
    public String pageUrl;
    public String galleryExtra;
    public String addressBarChannelJson;
    /** Set by a gallery list that keeps this entry. */
    public boolean accepted;
    /** Size of the cover picture (the first image); -1 when unknown, and the cover is hidden. */
    public int width = -1;
    public int height = -1;
    /** Shows the recommended badge on the picture channel's cell. */
    public boolean isRecommend;
    /** Avatar of the gallery's source, shown beside sourceName. */
    public String sourceImageUrl;

    {
        // Every gallery gets type 42, set right after the NewsItem2 constructor.
        type = 42;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.PictureGallery;
    }

    public static <T extends GalleryItem> T parseFields(JSONObject json, T item) {
        // Null input returns the item as given, possibly null, without throwing.
        if (json == null || item == null) {
            return item;
        }
        NewsItem2.parseFields(json, item);
        // Replaces whatever docType the shared parsing set with this JSON's ctype, or null when
        // the key is absent.
        item.docType = json.optString("ctype", null);
        item.pageUrl = json.optString("page_url", null);
        // A missing key gives -1, the same value as the field defaults.
        item.width = json.optInt("width", -1);
        item.height = json.optInt("height", -1);
        item.isRecommend = json.optBoolean("is_recommend", false);
        item.sourceImageUrl = json.optString("source_image", null);
        JSONObject extra = json.optJSONObject("gallery_extra");
        item.galleryExtra = extra == null ? null : extra.toString();
        JSONObject channel = json.optJSONObject("address_bar_channel");
        item.addressBarChannelJson = channel == null ? null : channel.toString();
        JSONArray gallery = json.optJSONArray("gallery_items");
        // Without gallery_items, pictures is left as it was, which is null on a new item.
        if (gallery != null) {
            // The array keeps the JSON length even for bad entries. Example: [{"img":"a"}, 5]
            // gives two pictures, the second with a null url and description, so indexes match the
            // JSON.
            item.pictures = new Picture[gallery.length()];
            for (int i = 0; i < gallery.length(); i++) {
                JSONObject p = gallery.optJSONObject(i);
                Picture picture = new Picture();
                if (p != null) {
                    picture.imageUrl = p.optString("img", null);
                    picture.description = p.optString("desc", null);
                }
                item.pictures[i] = picture;
            }
        }
        return item;
    }

    public static GalleryItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GalleryItem item = parseFields(json, new GalleryItem());
        return item.docId == null ? null : item;
    }
}

/*
 * A gallery item that also carries we-media author info and a display flag, exposed through
 * WeMediaCard and parsed from JSON.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class WeMediaGalleryItem extends GalleryItem implements WeMediaCard, Serializable {
    public ChannelInfo2 weMediaInfo;
    public boolean displayFlag;

    /**
     * Declared to return GalleryItem, so callers must cast the result to reach the WeMediaCard
     * fields.
     */
    public static GalleryItem fromJson(JSONObject item) {
        if (item == null) return null;
        WeMediaGalleryItem galleryItem = new WeMediaGalleryItem();
        GalleryItem.parseFields(item, galleryItem);
        JSONObject weMediaJson = item.optJSONObject("wemedia_info");
        if (weMediaJson != null) {
            galleryItem.weMediaInfo = ChannelInfo2.fromJson(weMediaJson);
            // With no fallback, a missing media_domain leaves an empty string from optString.
            galleryItem.weMediaInfo.mediaDomain = weMediaJson.optString("media_domain");
            // True only when display_flag equals 1; missing reads as 0.
            galleryItem.displayFlag = item.optInt("display_flag", 0) == 1;
        } else {
            // An empty ChannelInfo2 keeps getWeMediaInfo non-null; FeedItemBuilder then treats the
            // info as incomplete.
            galleryItem.weMediaInfo = new ChannelInfo2();
        }

        return galleryItem;
    }

    @Override
    public ChannelInfo2 getWeMediaInfo() {
        return weMediaInfo;
    }

    @Override
    public boolean isDisplayFlag() {
        return displayFlag;
    }
}

/*
 * A card item built by fromJson: NewsItem.parseCommon fills the common fields, then the post text,
 * author and picture urls are read.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A weibo post: author, text and pictures.
 */
public class WeiboCardItem extends NewsItem implements Serializable {
    public String content;
    public String userName;
    public String profileImageUrl;
    /**
     * Never null; fromJson only appends to it.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();

    {
        // The initializer runs before any constructor body, so every instance carries type 28.
        type = 28;
    }

    /** The post's text (text), its author (user_name, profile_image) and up to three pictures (image_urls). */
    public static WeiboCardItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        WeiboCardItem item = NewsItem.parseCommon(new WeiboCardItem(), json);
        item.content = json.optString("text");
        item.userName = json.optString("user_name");
        item.profileImageUrl = json.optString("profile_image");
        JSONArray urls = json.optJSONArray("image_urls");
        // Each entry of image_urls is appended in order; a missing array leaves the list empty.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            item.imageUrls.add(urls.optString(i));
        }
        return item;
    }
}

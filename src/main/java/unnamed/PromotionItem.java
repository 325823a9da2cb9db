/*
 * A NewsItem of type 67, parsed from JSON with the common fields plus its title picture url.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A promotion of the media accounts with its title picture.
 */
public class PromotionItem extends NewsItem implements Serializable {
    public String imageTitleUrl;

    {
        // Set in the instance initializer, so the instance handed to parseCommon already has this
        // type.
        type = 67;
    }

    /** The promotion's title, picture (image) and title picture (image_title). */
    public static PromotionItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PromotionItem item = NewsItem.parseCommon(new PromotionItem(), json);
        // optString gives an empty string, not null, when the key is missing.
        item.imageTitleUrl = json.optString("image_title");
        return item;
    }
}

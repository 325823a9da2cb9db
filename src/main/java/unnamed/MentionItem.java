/*
 * Adds the image field on top of CommentItem's parsing and reports view type 7.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A message that someone replied to me or named me in a reply (type 7): the reply is content, my
 * comment quotedContent; imageUrl, when set, is the picture shown in place of the quote.
 */
public class MentionItem extends CommentItem {
    public String imageUrl;

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A null object leaves every field untouched, those of the base class included.
        if (jsonObject == null) {
            return;
        }
        super.fromJson(jsonObject);
        // optString gives "" when image is absent, so test for empty rather than null.
        imageUrl = jsonObject.optString("image");
    }

    @Override
    public int getItemType() {
        return 7;
    }
}

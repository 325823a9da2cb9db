package unnamed;

import org.json.JSONObject;

/**
 * A message about a comment (type 1: a comment on one of mine): who wrote it and the text it
 * quotes. LikeItem and MentionItem read the same fields.
 */
public class CommentItem extends BaseItem {
    public String commentId;
    public String replyId;
    public String docId;
    public String content;
    public String quotedContent;
    public String nickname;
    public String userId;
    public String externalId;
    public String profileImageUrl;
    public int badgeType = 0;

    /**
     * A null object leaves every field unchanged; missing keys become empty strings and plus_v
     * defaults to 0.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        super.fromJson(jsonObject);

        commentId = jsonObject.optString("comment_id");
        replyId = jsonObject.optString("reply_id");
        docId = jsonObject.optString("docid");
        content = jsonObject.optString("comment");
        quotedContent = jsonObject.optString("quote");
        nickname = jsonObject.optString("nickname");
        userId = jsonObject.optString("userid");
        externalId = jsonObject.optString("external_id");
        profileImageUrl = jsonObject.optString("profile");
        this.badgeType = jsonObject.optInt("plus_v", 0);

    }

    /**
     * Type code 1 identifies comment items among BaseItem subclasses.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}

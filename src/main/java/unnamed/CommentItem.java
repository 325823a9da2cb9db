package unnamed;

import org.json.JSONObject;

public class CommentItem extends BaseItem {
    public String commentId;
    public String comment;
    public String replyId;
    public String reply;
    public String docId;
    public int plusV = 0;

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
        comment = jsonObject.optString("comment");
        replyId = jsonObject.optString("reply_id");
        reply = jsonObject.optString("reply");
        docId = jsonObject.optString("docid");
        this.plusV = jsonObject.optInt("plus_v", 0);

    }

    /**
     * Type code 1 identifies comment items among BaseItem subclasses.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}

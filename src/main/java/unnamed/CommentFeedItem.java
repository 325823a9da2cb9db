/*
 * Builds a profile-feed comment from JSON: the shared comment fields come from Comment.parseInto,
 * then feed-specific keys are read, including nested document, parent comment and reply objects
 * that may each be null.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class CommentFeedItem extends Comment {
    public String reply;
    public String docId;
    public String ctype;
    public NewsItem2 docInfo;
    public Comment replyInfo;
    public Comment commentInfo;
    public long timestamp;
    public String rootCommentId;
    public String sourceId;

    private CommentFeedItem() {

    }

    public static CommentFeedItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommentFeedItem item = new CommentFeedItem();
        Comment.parseInto(item, json);

        // These run after parseInto, so the comment and nickname keys replace anything it put in
        // content and nickname.
        item.content = json.optString("comment");
        item.nickname = json.optString("nickname");
        item.rootCommentId = json.optString("root_comment_id");
        item.timestamp = json.optLong("ts");
        item.reply = json.optString("reply");
        item.docId = json.optString("docid");
        item.ctype = json.optString("ctype");
        item.docInfo = NewsItem2.fromJson(json.optJSONObject("doc_info"));
        item.commentInfo = Comment.parse(json.optJSONObject("comment_info"));
        item.replyInfo = Comment.parse(json.optJSONObject("reply_info"));
        // Must stay after parseInto, which fills commentId; deleteComment later removes the row by
        // this id.
        item.sourceId = item.commentId;

        return item;
    }

    /**
     * Example: rootCommentId set, commentInfo present, replyInfo null gives true; an empty
     * rootCommentId always gives false.
     */
    public boolean isOrphanReply() {
        return !TextUtils.isEmpty(rootCommentId) && (commentInfo == null || replyInfo == null);
    }
}

/*
 * Builds a comment card from a JSON object. The nested "doc_info" object is handed to
 * NewsItem2.parse to form the linked article. The comment id, text, user id, nickname and profile
 * are copied from the nested "amazing_comment" object. A null input gives null, and any absent
 * string key becomes an empty string through optString.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class AmazingComment extends NewsItem implements Serializable {
    public ArticleItem2 docInfo;
    public String commentId;
    public String content;
    public String userId;
    public String nickname;
    public String profile;

    public AmazingComment() {
        // Fixes the inherited type field to this card's code.
        type = 112;
    }

    public static AmazingComment parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        AmazingComment comment = new AmazingComment();
        comment.docInfo = NewsItem2.parse(jsonObj.optJSONObject("doc_info"));

        JSONObject commentJO = jsonObj.optJSONObject("amazing_comment");
        comment.commentId = commentJO.optString("comment_id");
        comment.content = commentJO.optString("comment");
        comment.userId = commentJO.optString("userid");
        comment.nickname = commentJO.optString("nickname");
        comment.profile = commentJO.optString("profile");
        return comment;
    }
}

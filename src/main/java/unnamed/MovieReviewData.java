/*
 * Parses a review into an ArticleItem2 subtype: the shared article fields come from
 * parseArticleFields, then the review text replaces content and the writer's name and picture are
 * added.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's review of a film, drawn as an article card (NewsBaseCardView).
 */
public class MovieReviewData extends ArticleItem2 implements Serializable {
    public String userName;
    public String avatarUrl;

    {
        // Instance initializer, so every MovieReviewData, however created, has type 52 before any
        // parsing.
        type = 52;
    }

    /** The film (title), the review (text) and its writer (user_name, avatar). */
    public static MovieReviewData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MovieReviewData item = ArticleItem2.parseArticleFields(new MovieReviewData(), json);
        // Replaces whatever content parseArticleFields set; a missing text gives "".
        item.content = json.optString("text");
        item.userName = json.optString("user_name");
        item.avatarUrl = json.optString("avatar");
        return item;
    }
}

package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's review of a film.
 */
public class MovieReviewData extends NewsItem implements Serializable {
    public String content;
    public String userName;
    public String avatarUrl;

    {
        type = 52;
    }

    /** The film (title), the review (content) and its writer (user_name, avatar). */
    public static MovieReviewData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MovieReviewData item = NewsItem.parseCommon(new MovieReviewData(), json);
        item.content = json.optString("content");
        item.userName = json.optString("user_name");
        item.avatarUrl = json.optString("avatar");
        return item;
    }
}

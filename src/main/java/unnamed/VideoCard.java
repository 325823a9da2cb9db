/*
 * Parses a type-61 video card from the shared article fields plus duration and author details, and
 * rejects any card that has no tags.
 */
package unnamed;

import org.json.JSONObject;

public class VideoCard extends ArticleItem2 {

    /**
     * 视频时长
     */
    public int duration;

    /**
     * 作者
     */
    public String author;

    /**
     * 作者头衔
     */
    public String authorTitle;

    public VideoCard() {
        type = 61;
    }

    public static VideoCard fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        VideoCard card = new VideoCard();

        ArticleItem2.parseArticleFields(card, json);

        // Absent keys fall back to 45 for duration, a placeholder author name, and a single space
        // for the author title.
        card.duration = json.optInt("duration", 45);
        card.author = json.optString("author", "未知作者");
        card.authorTitle = json.optString("author_title", " ");

        // A null or empty tags list returns null.
        if (card.tags == null || card.tags.size() == 0) {
            return null;
        }

        return card;
    }

}

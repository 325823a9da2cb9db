package unnamed;

import org.json.JSONObject;

/**
 * A joke in the profile feed; articleId mirrors the docId that parseInto parsed.
 */
public class JokeFeedItem extends JokeItem {
    public String id;
    public String articleId;
    public String nickname;
    public String avatarUrl;
    public String utk;
    public String content;

    private JokeFeedItem() {

    }

    public static JokeFeedItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        JokeFeedItem item = new JokeFeedItem();
        JokeItem.parseInto(item, json);
        item.id = json.optString("id");
        // Must run after parseInto, otherwise docId is not yet set.
        item.articleId = item.docId;
        item.avatarUrl = json.optString("profile");
        item.nickname = json.optString("nickname");
        item.utk = json.optString("utk");
        item.content = json.optString("content");
        return item;

    }
}

/*
 * Card of type 66 with a title and a hint text; missing keys leave empty strings, and fromJson
 * returns null for a null argument.
 */
package unnamed;

import org.json.JSONObject;

public class TopicCardData extends NewsItem {
    public String title = "";
    public String hintText = "";

    {
        type = 66;
    }

    public static TopicCardData fromJson(JSONObject json) {
        if (json == null)
            return null;

        TopicCardData card = new TopicCardData();

        parseCommon(card, json);
        card.title = json.optString("title");
        card.hintText = json.optString("hint");

        return card;
    }
}

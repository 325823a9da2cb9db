/*
 * Parses a type-27 reply entry from JSON. After the common fields it reads the reply text,
 * document id, title, source, url, media type and date, and it returns the item without checking
 * that any of them is present.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class ReplyItem extends NewsItem implements Serializable {
    public String source;
    public String reply;

    public ReplyItem() {
        type = 27;
    }

    public static ReplyItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        ReplyItem newsItem = new ReplyItem();

        NewsItem.parseCommonFields(newsItem, jsonObject);

        // Missing keys become empty strings and a missing mtype becomes 0, because the opt getters
        // fall back instead of throwing.
        newsItem.reply = jsonObject.optString("c_reply");
        newsItem.docId = jsonObject.optString("docid");
        newsItem.title = jsonObject.optString("title");
        newsItem.source = jsonObject.optString("source");
        newsItem.url = jsonObject.optString("url");
        newsItem.mediaType = jsonObject.optInt("mtype");
        newsItem.date = jsonObject.optString("date");

        return newsItem;
    }


}

/*
 * Builds a news document from JSON by filling a new instance through the inherited parseFields,
 * and rejects any result that has no docId.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A news document as the older screens pass it (the "newsData" and "news" extras).
 */
public class NewsData extends NewsItem2 implements Serializable {

    /** Null for null json or a document without docid. */
    public static NewsData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NewsData news = parseFields(json, new NewsData());
        return news.docId == null ? null : news;
    }
}

/*
 * Parses a search-results card from JSON. The shared card fields come from NewsItem.parseCommon,
 * and then the keyword and the more-results link are read. Each result object is copied into a
 * SearchResult and appended in array order.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web search results for a keyword.
 */
public class QihuSearchItem extends PlainCard implements Serializable {

    /** One web result. */
    public static class SearchResult implements Serializable {
        public String title;
        public String content;
        public String source;
        public String url;
    }

    public String keyword;
    public String moreUrl;
    public ArrayList<SearchResult> results = new ArrayList<SearchResult>();

    /** The keyword, the link to more results (more_url) and the results (title, content, source, url). */
    public static QihuSearchItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QihuSearchItem item = NewsItem.parseCommon(new QihuSearchItem(), json);
        // optString yields an empty string rather than null when keyword or more_url is absent.
        item.keyword = json.optString("keyword");
        item.moreUrl = json.optString("more_url");
        JSONArray results = json.optJSONArray("results");
        // A missing results array leaves the list empty. The null check sits in the loop
        // condition, so no separate branch is needed before iterating.
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject r = results.optJSONObject(i);
            SearchResult result = new SearchResult();
            result.title = r.optString("title");
            result.content = r.optString("content");
            result.source = r.optString("source");
            result.url = r.optString("url");
            item.results.add(result);
        }
        return item;
    }
}

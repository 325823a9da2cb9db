/*
 * Groups documents into a type-41 card. fromJson stores the raw "documents" array, parseItem is
 * then called per index with a prepared header, and isValid needs a stored array and a count() of
 * at least three. A header is kept only when it has both a docId and an image, and it inherits the
 * list's sourceName and cardTag where its own are empty.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档聚合类型
 */
public class DocumentList extends CountedNewsItem<NewsItem> implements Serializable {
    public DocumentList() {
        type = 41;
    }

    public static DocumentList fromJson(JSONObject json) {

        if (json == null) {
            return null;
        }

        DocumentList news = new DocumentList();

        NewsItem.parseCommonFields(news, json);
        news.items = new ArrayList<NewsItem>();
        try {
            // If "documents" is missing, itemsJson stays null, and isValid then rejects the list.
            news.itemsJson = json.getJSONArray("documents");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return news;
    }

    public NewsItem getItem(int idx) {
        // Out-of-range indexes, including negatives, return null instead of throwing.
        return (idx < count() && idx >= 0) ? items.get(idx) : null;
    }

    @Override
    public void parseItem(NewsItem header, int idx) {
        // An index past the array, a non-object entry or a null itemsJson throws here. The
        // exception is swallowed, so header keeps its previous image and title for the check
        // below.
        try {
            JSONObject json = itemsJson.getJSONObject(idx);
            header.image = json.optString("operationalImage");
            header.title = json.optString("operationalTitle");
        } catch (Exception e) {
        }
        // Headers failing this check are dropped without notice, and only kept headers receive the
        // inherited source name and card tag.
        if (!TextUtils.isEmpty(header.docId) && !TextUtils.isEmpty(header.image)) {
            items.add(header);
            if (TextUtils.isEmpty(header.sourceName)) {
                header.sourceName = sourceName;
            }
            if (TextUtils.isEmpty(header.cardTag)) {
                header.cardTag = cardTag;
            }
        }
    }

    @Override
    public boolean isValid() {
        // 容错
        return !(itemsJson == null || count() < 3);
    }
}

/*
 * Builds a list card whose questions are parsed on demand. fromJson keeps the raw documents array
 * in itemsJson and starts with an empty items list. parseItem turns the entry at a given index
 * into a QAItem and appends it to items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A Q&A list card (type 23): its questions are shown as single Q&A cards.
 */
public class QaListCard extends CountedNewsItem<QAItem> implements Serializable {
    {
        type = 23;
    }

    /** The card's header and its questions (documents), each with the list's ctype. */
    public static QaListCard fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QaListCard card = NewsItem.parseCommon(new QaListCard(), json);
        card.items = new ArrayList<QAItem>();
        card.itemsJson = json.optJSONArray("documents");
        return card;
    }

    @Override
    public void parseItem(NewsItem item, int index) {
        // An entry that is not a JSON object gives null from optJSONObject and is skipped. The
        // list's own ctype then replaces the category that QAItem.fromJson copied from the
        // question.
        QAItem qa = QAItem.fromJson(itemsJson.optJSONObject(index));
        if (qa != null) {
            qa.category = ctype;
            items.add(qa);
        }
    }
}

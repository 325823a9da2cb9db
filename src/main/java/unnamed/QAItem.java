/*
 * Turns one JSON object into a question item: NewsItem.parseCommon fills the shared card fields,
 * and then the answer count is added on top. The type value is already fixed by the instance
 * initializer before any parsing runs.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One question of a Q&A list card, with its answer count.
 */
public class QAItem extends NewsItem implements Serializable {
    public int answerCount;
    public boolean showDivider;

    {
        type = 24;
    }

    /**
     * The question's title, source and answer count (answer_count); its ctype (qalist, qa,
     * knowledge) is the category the card reports.
     */
    public static QAItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QAItem item = NewsItem.parseCommon(new QAItem(), json);
        // This copy has to come after parseCommon, because that call is what sets ctype. A missing
        // answer_count yields 0 through optInt.
        item.category = item.ctype;
        item.answerCount = json.optInt("answer_count");
        return item;
    }
}

/*
 * Holds one cached document row and turns its stored JSON back into a NewsItem2 on demand.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A document's full JSON as DocStore keeps it in doc_content, read back for offline reading.
 */
public class CachedDoc {
    public final String docId;
    public final String json;
    /** The stored "extend1" flag: the document came with the plus content. */
    public final boolean isPlus;
    /** When it was cached; doc_content keeps no time, so 0 (unknown). */
    public long cacheTime = 0;

    public CachedDoc(String docId, String json, boolean isPlus) {
        this.docId = docId;
        this.json = json;
        this.isPlus = isPlus;
    }

    /**
     * The document parsed from the stored JSON; null when the JSON is broken.
     */
    public NewsItem2 toItem() {
        try {
            // Parses afresh on every call; nothing is kept between calls, so each call builds a
            // new item.
            return NewsItem2.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public NewsItem2 getNewsItem() {
        // Gives the same result as toItem, parsed again.
        return toItem();
    }
}

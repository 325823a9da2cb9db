/*
 * Builds a news item from JSON through NewsItem2.parseFields and rejects documents without an id,
 * so callers get either a usable item or null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A plain news document of a feed list (ctype "news"); the feed prefetches these by docid, and
 * contentType 1 marks an advertorial.
 */
public class ImageInfo extends NewsItem2 implements Serializable {

    /** Null for null json or a document without docid. */
    public static ImageInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ImageInfo item = parseFields(json, new ImageInfo());
        // A parsed item without a docId is dropped so that callers never receive an item they
        // cannot prefetch.
        return item.docId == null ? null : item;
    }
}

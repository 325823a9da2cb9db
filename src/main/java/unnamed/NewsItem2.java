/*
 * Parses a news document from JSON into a NewsItem2 and carries its favourite, prefetch and
 * offline state alongside the article fields. fromJson runs parseFields, which fills the shared
 * article fields through parseArticleFields and then replaces a non-empty body with the whole JSON
 * text. hasContent also counts that text as content. isExpired compares prefetchTime with the
 * current clock against a one-day limit.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A plain news document (ctype "news"): the article card with its local cache state.
 */
public class NewsItem2 extends ArticleItem2 implements Serializable {

    /** Cached documents older than this are fetched again. */
    private static final long EXPIRE_TIME = 24L * 60 * 60 * 1000;

    protected static final String TAG = "NewsItem2";

    /** Bit flags from the tags: 4 personalised, 2 popular on weibo. */
    public int tag;
    public boolean isFavorite;
    public String contentJson;
    /** Set on a favourite that the server reports as deleted. */
    public String doc;
    public long prefetchTime;
    public int thumb;
    public boolean extendFlag;
    public boolean offline;
    public boolean imageCacheEnabled = true;
    /** The feed shows the news card with the small title font (CardListBuilder). */
    public boolean smallFont;

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isExpired() {
        // A prefetchTime of zero or less means the document was never prefetched, so it never
        // expires. Otherwise the limit is 86,400,000 ms: a copy fetched 25 hours ago is expired
        // and one fetched 23 hours ago is not.
        return prefetchTime > 0 && System.currentTimeMillis() - prefetchTime > EXPIRE_TIME;
    }

    /** Interactive cards (votes, PK) have dtype 4 or 5. */
    public boolean isInteractCard() {
        return dtype == 4 || dtype == 5;
    }

    /**
     * A document that came with its body keeps its whole JSON as content: the reader (NewsWebCard)
     * hands it to the page as the document, and DocStore keeps it for reading offline.
     */
    public static <T extends NewsItem2> T parseFields(JSONObject json, T item) {
        parseArticleFields(item, json);
        // Only an item whose parsed content is non-empty gets the whole JSON text. An item without
        // a body keeps its parsed content, so hasContent then depends on the parent's answer
        // alone.
        if (item != null && !TextUtils.isEmpty(item.content)) {
            item.content = json.toString();
        }
        return item;
    }

    /** Fetched, or read with its body (a stored copy or an offline list's). */
    @Override
    public boolean hasContent() {
        return super.hasContent() || !TextUtils.isEmpty(content);
    }

    /** Null for null json or a document without docid. */
    public static NewsItem2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NewsItem2 item = parseFields(json, new NewsItem2());
        // Callers get either null or an item that has a docId.
        if (item.docId == null) {
            return null;
        }
        return item;
    }

    public static NewsItem2 parse(JSONObject json) {
        return fromJson(json);
    }
}

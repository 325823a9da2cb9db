/*
 * Two static helpers that fill a NewsItem from JSON and return that same object, typed as it was
 * passed in.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Anything a content page or its toolbar can show: a news card, a channel, a media source, a title.
 * The static helpers read the common card fields of a news card.
 */
public interface ContentItem {

    /** The common card fields; an article's also its own (pictures, kind...: ArticleItem2). */
    static <T extends NewsItem> T parseContent(T item, JSONObject json) {
        // ArticleItem2 instances take the article path, and everything else gets only the common
        // fields. The cast back to T is unchecked.
        return item instanceof ArticleItem2 ? (T) ArticleItem2.parseArticleFields((ArticleItem2) item, json) : NewsItem.parseCommon(item, json);
    }

    static <T extends NewsItem> T parseCommon(T item, JSONObject json) {
        return NewsItem.parseCommon(item, json);
    }
}

/*
 * Copies an optional header and footer from a card list's JSON onto its card.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Reads the header and footer lines a card list carries beside its items.
 */
public class CardExtras {

    /** Keeps what card already has where json has no header or footer. */
    public static void parse(NewsItem card, JSONObject json) {
        if (card == null || json == null) {
            return;
        }
        // A missing "header" object makes optJSONObject return null; only a non-null result from
        // fromJson replaces card.headerInfo, and the footer works the same way.
        NewsItem.HeaderInfo header = NewsItem.HeaderInfo.fromJson(json.optJSONObject("header"));
        if (header != null) {
            card.headerInfo = header;
        }
        NewsItem.FooterInfo footer = NewsItem.FooterInfo.fromJson(json.optJSONObject("footer"));
        if (footer != null) {
            card.footerInfo = footer;
        }
    }
}

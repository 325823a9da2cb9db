/*
 * Static entry points that forward each call unchanged to an inherited UserActionReporter report
 * method. The private constructor passes a null callback only to satisfy the superclass, and it
 * cannot be called from outside, so callers use the static methods alone.
 */
package unnamed;

import android.content.ContentValues;

/**
 * The action reports under the names the newer screens call; UserActionReporter builds and
 * queues them.
 */
public class ActionLogger extends UserActionReporter {

    private ActionLogger() {
        super(null);
    }

    public static void log(int actionMethod, ContentValues values) {
        reportValues(actionMethod, values);
    }

    public static void logPageEvent(int actionMethod, int page, int card) {
        reportActionEntityType(actionMethod, page, card);
    }

    public static void logContentAction(int actionMethod, int page, NewsItem item, String actionId,
                                        ContentValues values) {
        reportDocAction(actionMethod, page, item, actionId, values);
    }

    public static void logPageView(int page, ContentValues values) {
        // Page views carry only the page number and its extra values, with no card.
        reportValues3001(page, values);
    }

    /** A channel tapped on a card; page is the screen's enum id, card the card's number. */
    public static void logChannelClick(int page, int card, ChannelInfo2 channel, NewsItem item, String word,
                                       ContentValues values) {
        // reportChannelClick always gets null as its sixth argument from here, while
        // logChannelView passes sourceDocId to its own report.
        reportChannelClick(page, card, channel, item, word, null, values);
    }

    /** A card of channels shown (the 304 report, without ctype). */
    public static void logChannelView(int page, int card, ChannelInfo2 channel, NewsItem item, String word,
                                      String sourceDocId, ContentValues values) {
        reportDocWordAlt(page, card, channel, item, word, sourceDocId, values);
    }

    public static void reportSubscribePush(int page, ChannelInfo2 channel, ReportParams params) {
        // The two push reports keep the superclass naming with report rather than log, and take
        // ReportParams instead of ContentValues.
        reportChannelPushLog(page, channel, params);
    }

    public static void reportPushClick(int page, String url, String actionId, ReportParams params,
                                       String groupFromId, String sourceDocId) {
        reportPushLog(page, url, actionId, params, groupFromId, sourceDocId);
    }
}

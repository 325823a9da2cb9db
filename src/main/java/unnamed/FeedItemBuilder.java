/*
 * Turns a list of news items into typed feed rows, choosing a row type from each item's
 * displayType, its sourceType and, for we-media articles, its displayStyle. Hidden items and
 * unmatched types produce no row. A divider row (type 0) may be placed before an item, and a
 * header row (type 3) is added before some we-media items when their author info has both a name
 * and an image. The static lastType and lastItem record the last appended row: buildItems resets
 * them, appendItem updates them, and needsDivider and the selected flag read them, so each row
 * depends on the one before it.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedItemBuilder {

    /**
     * Type of the last appended row, or -1 before any row; together with lastItem it is shared by
     * every helper during one build.
     */
    static int lastType = -1;
    static NewsItem lastItem = null;

    /**
     * Resetting the shared state first keeps a previous build from affecting the first row. A null
     * list gives an empty result.
     */
    public static ArrayList<FeedItemWrapper> buildItems(List<NewsItem> newsItems) {
        lastType = -1;
        lastItem = null;

        NewsItem newsItem;
        ArrayList<FeedItemWrapper> items = new ArrayList<FeedItemWrapper>();
        boolean appendedLoginMissionHeader = false;
        if (newsItems != null) {
            for (int i = 0; i < newsItems.size(); i++) {
                newsItem = newsItems.get(i);
                if (!newsItem.hidden) {
                    // The divider is decided before the switch, so it can appear even when the
                    // switch then adds no row for this item.
                    if (needsDivider(newsItem)) {
                        appendItem(items, new FeedItemWrapper(0, null));
                    }

                    FeedItemWrapper feedItem = null;
                    // The we-media branches cast by displayType, so an item with sourceType
                    // wemedia must be the matching class (for example WeMediaNewsItem for 0); any
                    // other class throws ClassCastException.
                    switch (newsItem.displayType) {
                        //wemedia
                        case 0:
                            if ("wemedia".equalsIgnoreCase(newsItem.sourceType)) {
                                WeMediaNewsItem wemediaItem = (WeMediaNewsItem) newsItem;

                                // Styles 1, 5 and 20 map to row 6, 3 to row 5, and 0 to row 8; any
                                // other style leaves feedItem null, so neither a header nor a row
                                // is added.
                                switch (wemediaItem.displayStyle) {
                                    case 1:
                                    case 5:
                                    case 20:
                                        feedItem = new FeedItemWrapper(6,
                                                wemediaItem);
                                        break;
                                    case 3:
                                        feedItem =
                                                new FeedItemWrapper(5, wemediaItem);
                                        break;
                                    case 0:
                                        feedItem = new FeedItemWrapper(8,
                                                wemediaItem);
                                        break;
                                }

                                if (feedItem != null) {
                                    appendExtra(items,
                                            wemediaItem);
                                    appendItem(items, feedItem);
                                }
                            }
                            break;
                        case 39:
                            if ("wemedia".equalsIgnoreCase(newsItem.sourceType)) {
                                appendExtra(items, (WeMediaVideoItem) newsItem);
                                appendItem(items, new FeedItemWrapper(7, newsItem));
                            }
                            break;
                        case 42:
                            if ("wemedia".equalsIgnoreCase(newsItem.sourceType)) {
                                appendExtra(items, (WeMediaGalleryItem) newsItem);
                                appendItem(items, new FeedItemWrapper(9, newsItem));
                            }
                            break;
                        case 110:
                            appendItem(items, new FeedItemWrapper(1, newsItem));
                            break;
                        case 22:
                            // Only the first item with displayType 22 becomes a type 10 row; later
                            // ones are dropped, although a divider may already have been added for
                            // them.
                            if (!appendedLoginMissionHeader) {
                                appendItem(items, new FeedItemWrapper(10, newsItem));
                                appendedLoginMissionHeader = true;
                            }
                            break;
                        case 6:
                            // Unlike the other branches, this sourceType check is case-sensitive.
                            if ("wemedia".equals(newsItem.sourceType)) {
                                appendExtra(items, (JokeCardItem) newsItem);
                                appendItem(items,
                                        new FeedItemWrapper(11, newsItem));
                            }
                            break;
                        case 72:
                            appendItem(items, new FeedItemWrapper(12, newsItem));
                            break;
                        case 73:
                            if ("wemedia".equalsIgnoreCase(newsItem.sourceType)) {
                                VideoLiveItem videoLiveItem = (VideoLiveItem) newsItem;
                                // A live video item is shown only when its status equals 65; any
                                // other status adds nothing.
                                if (65 == videoLiveItem.status) {
                                    appendExtra(items, videoLiveItem);
                                    appendItem(items, new FeedItemWrapper(13,
                                            newsItem));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return items;
    }

    /**
     * Adds a type 3 header row only for WeMediaCard items whose author info is complete; for other
     * items it does nothing.
     */
    private static void appendExtra(ArrayList<FeedItemWrapper> items, NewsItem item) {
        if ((item instanceof WeMediaCard) && hasWeMediaInfo((WeMediaCard) item)) {
            appendItem(items, new FeedItemWrapper(3, item));
        }
    }

    /**
     * A row is marked selected when it is the first row, or when it follows a divider (0), a
     * header (3), a type 1 row or a type 10 row. For example, building [displayType 110, then a
     * we-media article with style 3 and full info] gives row 1 selected (list empty), header 3
     * selected (after 1), and row 5 selected (after 3).
     */
    private static void appendItem(ArrayList<FeedItemWrapper> items, FeedItemWrapper item) {
        if (lastType == 3
                || items.size() == 0
                || lastType == 0
                || lastItem == null
                || lastType == 1
                || lastType == 10) {
            item.setSelected(true);
        }

        items.add(item);
        lastType = item.type;
        lastItem = item.item;
    }

    /**
     * There is no divider next to a type 10 row or a displayType 22 item, none at the start or
     * after a divider, header or type 1 row, and none when both neighbours need a spacer. Example:
     * the last row is a type 5 article with full author info and display flag on, so needsSpacer
     * is false and a divider is added.
     */
    private static boolean needsDivider(NewsItem newsItem) {
        return !(lastType == 10 || newsItem.displayType == 22)
                && !(lastType == -1
                || lastType == 0
                || lastType == 3
                || lastType == 1)
                && !(needsSpacer(lastItem) && needsSpacer(newsItem));
    }

    /**
     * For we-media cards of displayType 0, 39, 42 or 6, this is true when the author info is
     * incomplete or the display flag is off. Every other item needs a spacer only for displayType
     * 110 or 22.
     */
    private static boolean needsSpacer(NewsItem newsItem) {
        if (newsItem instanceof WeMediaCard
                && (newsItem.displayType == 0
                || 39 == newsItem.displayType
                || 42 == newsItem.displayType
                || 6 == newsItem.displayType)) {
            return !hasWeMediaInfo((WeMediaCard) newsItem) || !((WeMediaCard) newsItem).isDisplayFlag();
        }
        return 110 == newsItem.displayType
                || 22 == newsItem.displayType;
    }

    /**
     * Complete means both the name and the image are non-empty; a null info counts as incomplete.
     */
    private static boolean hasWeMediaInfo(WeMediaCard item) {
        ChannelInfo2 mediaInfo = item.getWeMediaInfo();
        return mediaInfo != null
                && (!TextUtils.isEmpty(mediaInfo.name) && !TextUtils.isEmpty(mediaInfo.image));
    }

    /**
     * Counts we-media channel items from the start of the list and skips other items, until it
     * reaches an item of displayType 22 that is not a we-media channel. Example: [wemedia, other,
     * wemedia, type 22, wemedia] gives 2. A null or empty list gives 0.
     */
    public static int countLeadingWeMedia(List<NewsItem> items) {
        if (items == null || items.size() < 1) {
            return 0;
        }

        int count = 0;
        for (NewsItem item : items) {
            if (isWeMediaChannel(item)) {
                count++;
                continue;
            } else if (22 != item.displayType) {
                continue;
            }

            break;
        }

        return count;
    }

    /**
     * The wemedia sourceType is needed for the news, video_live, picture_gallery and joke ctypes;
     * the recommend_wemediachannellist ctype matches on its own and is compared case-sensitively.
     */
    private static boolean isWeMediaChannel(NewsItem item) {
        return ("news".equalsIgnoreCase(item.ctype) && "wemedia".equalsIgnoreCase(item.sourceType))
                || ("video_live".equalsIgnoreCase(item.ctype) && "wemedia".equalsIgnoreCase(item.sourceType))
                || ("picture_gallery".equalsIgnoreCase(item.ctype) && "wemedia".equalsIgnoreCase(item.sourceType))
                || ("joke".equalsIgnoreCase(item.ctype) && "wemedia".equalsIgnoreCase(item.sourceType))
                || ("recommend_wemediachannellist".equals(item.ctype));
    }
}

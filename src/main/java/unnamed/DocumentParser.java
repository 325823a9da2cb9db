/*
 * Picks the class that parses one news-list document by its ctype, using the WeMedia variant for
 * news, video and gallery when a "wemedia_info" object is present. After the chosen factory runs,
 * any CountedNewsItem result also parses its own entries. Separately, it keeps a bounded store of
 * opened documents keyed by docId. cache and getCached share that store and lock on it, so they
 * can be called from any thread.
 */
package unnamed;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns one document of a news list into its card class by its "ctype", and keeps the last
 * documents opened so a content page can find them again by docId.
 */
public class DocumentParser {

    /**
     * The store never holds more than 50 entries, because cache removes one before adding a new
     * key once 50 are held.
     */
    private static final int CACHE_SIZE = 50;
    /**
     * Uses the default insertion order, so the first key the iterator yields is the earliest one
     * put. Putting an existing key again keeps its old place in that order.
     */
    private static final Map<String, NewsItem> cache = new LinkedHashMap<String, NewsItem>();

    /**
     * Null for null json or a document its class rejects. An unknown ctype with a docid parses as
     * plain news; without a docid it is dropped. Lists get their entries parsed here.
     */
    public static NewsItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A document with no ctype key is parsed as "news". A ctype that matches no case goes to
        // the default branch.
        String ctype = json.optString("ctype", "news");
        // This flag only matters for the news, video and picture_gallery cases; every other ctype
        // ignores it.
        boolean weMedia = json.optJSONObject("wemedia_info") != null;
        NewsItem item;
        switch (ctype) {
            case "news":
                item = weMedia ? WeMediaNewsItem.fromJson(json) : ImageInfo.fromJson(json);
                break;
            case "video":
            case "video_live":
                item = weMedia ? WeMediaVideoItem.fromJson(json) : VideoItem.fromJson(json);
                break;
            case "picture_gallery":
                item = weMedia ? WeMediaGalleryItem.fromJson(json) : GalleryItem.fromJson(json);
                break;
            case "joke":
                // the joke cards draw a JokeCard
                item = JokeItem.parseInto(new JokeCard(), json);
                break;
            case "audio":
                item = AudioItem2.fromJson(json);
                break;
            case "newslist":
            case "guessmore_newslist":
                item = DocumentList.fromJson(json);
                break;
            case "gallerylist":
                item = PictureGalleryList.fromJson(json);
                break;
            case "channellist":
            case "recommend_channellist":
                item = ChannelListCard.fromJson(json);
                break;
            case "channel_promotion":
                // a channel with one of its documents (ChannelRecommendCardView)
                item = DocCard.fromJson(json);
                break;
            case "card58":
                // four local services (Local58CardView)
                item = ColumnGrid.fromJson(json);
                break;
            case "searchchannellist":
            case "anti_ambiguity":
                item = SearchChannelCard.fromJson(json);
                break;
            case "audiolist":
                item = AudioListItem.fromJson(json);
                break;
            case "sports_matchlist":
                item = SportsScheduleList.fromJson(json);
                break;
            case "itinerary":
                item = ItineraryCardData.fromJson(json);
                break;
            case "baike":
                item = BaikeItem.fromJson(json);
                break;
            case "advertisement":
                item = AdView.fromJson(json);
                break;
            case "stockindex":
                item = NewsSection.fromJson(json);
                break;
            case "optional_stock":
                item = StockSection.fromJson(json);
                break;
            case "movie_header":
                item = MovieHeaderInfo.fromJson(json);
                break;
            case "interest_navigation":
            case "wholenet_navigation":
                item = NavigationColumns.fromJson(json);
                break;
            case "empty":
                // the joke title card: EmptyCard.fromJson reads nothing; it keeps its channel and docid as the others do
                item = NewsItem.parseCommon(EmptyCard.fromJson(json), json);
                break;
            case "qalist":
                item = QaListCard.fromJson(json);
                break;
            case "qa":
            case "knowledge":
                // one question (QAListCardView)
                item = QAItem.fromJson(json);
                break;
            case "forum":
                item = ReplyItem.fromJson(json);
                break;
            case "weibo":
                item = WeiboCardItem.fromJson(json);
                break;
            case "weather":
                item = WeatherCardItem.fromJson(json);
                break;
            case "small_weather":
                item = WeatherItem.fromJson(json);
                break;
            case "music_card":
                item = MusicCard.fromJson(json);
                break;
            case "movie_review":
                item = MovieReviewData.fromJson(json);
                break;
            case "appcard":
                item = AppCard.parse(json);
                break;
            case "appcard_with_news":
                item = BookGroupCard.parse(json);
                break;
            case "recommend_appcard_view_newslike":
            case "recommend_appcard_add_newslike":
                // a group drawn as news (AppCardLikeNewsView tells the two apart by ctype)
                item = GroupCard.parse(json);
                break;
            case "column":
                item = ChargeAudioData.fromJson(json);
                break;
            case "fenda":
                item = VideoCard.fromJson(json);
                break;
            case "feature":
                item = ActionItem.fromJson(json);
                break;
            case "externalsearch":
                item = QihuSearchItem.fromJson(json);
                break;
            case "individualstock":
            case "individualstock2":
                item = StockMarketItem.fromJson(json);
                break;
            case "car_quoted_price":
                item = CarQuotedPriceItem.fromJson(json);
                break;
            case "yidianhao_promotion":
                item = PromotionItem.fromJson(json);
                break;
            case "governAffair_newslist":
                // a header over its documents, each drawn as news (CardListBuilder's type 2)
                DocumentList list = DocumentList.fromJson(json);
                if (list == null) {
                    item = null;
                    break;
                }
                list.type = 2;
                list.listTag = ctype;
                // A missing itemsJson leaves items empty. An entry that is not a JSON object gives
                // parse(null), which returns null and is skipped. For example, three entries with
                // one rejected give two items.
                for (int i = 0; list.itemsJson != null && i < list.itemsJson.length(); i++) {
                    NewsItem doc = parse(list.itemsJson.optJSONObject(i));
                    if (doc != null) {
                        list.items.add(doc);
                    }
                }
                item = list;
                break;
            default:
                // Without a usable docid there is nothing to open, so the document is dropped.
                // With a docid it is read as plain news.
                item = TextUtils.isEmpty(json.optString("docid")) ? null : ImageInfo.fromJson(json);
                break;
        }
        // This runs for every ctype whose factory returned a CountedNewsItem, so list classes
        // don't need to parse their entries in fromJson.
        if (item instanceof CountedNewsItem) {
            ((CountedNewsItem<?>) item).parseItems();
        }
        return item;
    }

    /** Keeps item for the content page; the oldest go once the cache is full. */
    public static void cache(NewsItem item) {
        // docId is the key, so an item without one can't be found again and is not stored.
        if (item == null || TextUtils.isEmpty(item.docId)) {
            return;
        }
        synchronized (cache) {
            // A removal only happens when a new key would push the size past the limit. With 50
            // entries, a new docId removes the earliest one and the size stays 50. Replacing an
            // existing docId removes nothing.
            if (cache.size() >= CACHE_SIZE && !cache.containsKey(item.docId)) {
                cache.remove(cache.keySet().iterator().next());
            }
            cache.put(item.docId, item);
        }
    }

    /**
     * Returns null for a docId that was never stored or has already been removed to make room.
     */
    public static NewsItem getCached(String docId) {
        synchronized (cache) {
            return cache.get(docId);
        }
    }
}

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

    private static final int CACHE_SIZE = 50;
    private static final Map<String, NewsItem> cache = new LinkedHashMap<String, NewsItem>();

    /**
     * Null for null json or a document its class rejects. An unknown ctype with a docid parses as
     * plain news; without a docid it is dropped. Lists get their entries parsed here.
     */
    public static NewsItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String ctype = json.optString("ctype", "news");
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
            default:
                item = TextUtils.isEmpty(json.optString("docid")) ? null : ImageInfo.fromJson(json);
                break;
        }
        if (item instanceof CountedNewsItem) {
            ((CountedNewsItem<?>) item).parseItems();
        }
        return item;
    }

    /** Keeps item for the content page; the oldest go once the cache is full. */
    public static void cache(NewsItem item) {
        if (item == null || TextUtils.isEmpty(item.docId)) {
            return;
        }
        synchronized (cache) {
            if (cache.size() >= CACHE_SIZE && !cache.containsKey(item.docId)) {
                cache.remove(cache.keySet().iterator().next());
            }
            cache.put(item.docId, item);
        }
    }

    public static NewsItem getCached(String docId) {
        synchronized (cache) {
            return cache.get(docId);
        }
    }
}

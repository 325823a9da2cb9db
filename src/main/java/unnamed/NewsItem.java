/*
 * Holds one card of a news list: its ids, logging tokens, texts, counters, the user's like, up and
 * down state, and an optional header and footer. parseCommon fills these from a server JSON
 * object, and parseCommonFields, fillFromJson, parseBaseFields and parseInto all run it. Parsing
 * writes one value into several alias fields: docId, docid and articleId; impId, impid and
 * impressionId; logMeta and meta; mtype, mType and mediaType. copyFrom copies the counters, and
 * optionally the texts, from one card to another. Subclasses override isValid, getItemType and
 * canShare.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every card in a news list. type picks the card view (CardListBuilder), ctype is the
 * server's content type ("news", "video", "joke", ...), cardType the server's card kind
 * ("newslist", "qalist", ...).
 */
public class NewsItem implements ContentItem, Serializable {

    /**
     * Returned by getItemType; this base class always answers News.
     */
    public enum ItemType {
        News, Video, Audio, Beauty, Joke, PictureGallery
    }

    /** Header line shown above a card group. */
    public static class HeaderInfo implements Serializable {
        public String title;
        public String subtitle;
        public String tag;
        public String name;
        public String displayName;
        public String headerName;
        public String headerNameColor;
        public String titleColor;
        public String iconUrl;
        public String bgImageUrl;
        public String image;
        public String cardName;
        public String description;
        public String verticalName;
        public String targetId;
        public String targetName;
        public String targetType;
        public String targetSource;
        public String area;
        public String releaseDate;
        public String duration;
        public String score;
        public String categories;

        /**
         * optString without a fallback gives an empty string for a missing key, so every field of
         * the result is non-null; only a null json gives null.
         */
        static HeaderInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            HeaderInfo info = new HeaderInfo();
            info.title = json.optString("title");
            info.subtitle = json.optString("subtitle");
            info.tag = json.optString("tag");
            info.name = json.optString("name");
            info.displayName = json.optString("display_name");
            info.headerName = json.optString("header_name");
            info.headerNameColor = json.optString("header_name_color");
            info.titleColor = json.optString("title_color");
            info.iconUrl = json.optString("icon");
            info.bgImageUrl = json.optString("bg_image");
            info.image = json.optString("image");
            info.cardName = json.optString("card_name");
            info.description = json.optString("description");
            info.verticalName = json.optString("vertical_name");
            info.targetId = json.optString("target_id");
            info.targetName = json.optString("target_name");
            info.targetType = json.optString("target_type");
            info.targetSource = json.optString("target_source");
            info.area = json.optString("area");
            info.releaseDate = json.optString("release_date");
            info.duration = json.optString("duration");
            info.score = json.optString("score");
            info.categories = json.optString("categories");
            return info;
        }
    }

    /** Footer line (load more, open channel...) below a card group. */
    public static class FooterInfo implements Serializable {
        public String title;
        public String subtitle;
        public String value;
        public String actionType;
        public String channelName;
        public String channelType;

        /**
         * As with HeaderInfo, missing keys become empty strings, and only a null json gives null.
         */
        static FooterInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            FooterInfo info = new FooterInfo();
            info.title = json.optString("title");
            info.subtitle = json.optString("subtitle");
            info.value = json.optString("value");
            info.actionType = json.optString("action_type");
            info.channelName = json.optString("channel_name");
            info.channelType = json.optString("channel_type");
            return info;
        }
    }

    /**
     * Not set by parseCommon, so it keeps whatever the list code assigns.
     */
    public int type;
    public String cardType;
    public String ctype;
    public String cType;
    public int contentType;
    public int displayType;
    public int mediaType;
    public int itemType;
    public int dtype;
    public int mtype;
    public int mType;

    public String id;
    /**
     * docId, docid and articleId are filled together by parseCommon, but copyFrom writes only
     * docId.
     */
    public String docId;
    public String docid;
    public String docType;
    public String itemId;
    public String articleId;
    public String favoriteId;
    public String likeId;
    public String actionId;

    /**
     * The three spellings hold the same "impid" value after parsing.
     */
    public String impId;
    public String impid;
    public String impressionId;
    public String pageId;
    public String logMeta;
    public String meta;
    public String extraMeta;
    public String launchMeta;
    public String reportInfo;
    public String reportTag;
    public String reportSource;
    public String reportExtra;
    public String likeExtra;
    public String thumbUpExtra;
    public String extraInfo;
    public String cardExtraInfo;
    public String cardTypeName;
    public int extra;

    public String title;
    public String subtitle;
    public String summary;
    public String url;
    public String shareUrl;
    public String image;
    public String imageUrl;
    public String thumbnailUrl;
    /**
     * Starts as an empty list, while images stays null until code outside this class sets it.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();
    public ArrayList<String> images;
    public String publishTime;
    /** The document this one was reposted from; visits count for it. */
    public String originalId;
    public String recommendTag;
    public String baikeUrl;
    public String date;
    public String source;
    public String sourceName;
    public String sourceId;
    public String sourceType;
    public String sourceTag;
    public String sourceInfo;
    public String sourceFrom;
    public String originTag;
    public String category;
    public String categoryName;
    public String cardTag;
    public String listTag;
    public String newslistType;
    public String displayText;
    public String headerTitle;
    public ArrayList<String> tags;
    public ArrayList<String> dislikeReasons;
    public HeaderInfo headerInfo;
    public FooterInfo footerInfo;

    public String channelId;
    public String channelFromId;
    public String channelName;
    public String groupId;
    public String groupFromId;
    public String groupName;
    public String fromId;
    public String deviceToken;
    public String pushToken;
    public String refAccountName;
    public String refToken;
    public String relatedId;
    public String originId;
    public String itemFromId;
    public String extId;
    public String targetUrl;
    public String logInfo;
    public String logExtra;

    public int commentCount;
    public int likeCount;
    public int upCount;
    public int downCount;
    public int thumbUpCount;
    public int thumbDownCount;
    public int dislikeCount;
    public int count;
    public boolean isLike;
    public boolean isLiked;
    public boolean liked;
    public boolean isUp;
    public boolean isDown;
    public boolean isThumbedUp;
    public boolean isThumbedDown;
    public boolean thumbUp;
    public boolean disliked;
    public boolean isDisliked;
    public int dislikeType;
    public int shareType;
    public int shareFlag;

    public int openMode;
    /**
     * -1 until something else assigns it, since parseCommon does not read it; getCommentMode
     * returns it unchanged.
     */
    public int mode = -1;
    public int status;
    public int fetchSource;
    public boolean hidden;
    /** List state of the card view: flag set by events, read mark, thumbnail strip of a gallery. */
    public boolean flagged;
    public boolean marked;
    public boolean thumbVisible;
    public boolean thumbExpanded;
    public int showPageIndex;
    public int totalPageCount;
    public String weMediaId;
    public boolean fromPush;

    /** Size in bytes of a video or audio document. */
    public long size;

    /**
     * False for a new or parsed card; only setContentFetched changes it, and hasContent reports
     * it.
     */
    private boolean contentFetched;

    /** Lists override this to drop a card that parsed without its content. */
    public boolean isValid() {
        return true;
    }

    public ItemType getItemType() {
        return ItemType.News;
    }

    /** Cards that can't be shared (some audio sources) say no. */
    public boolean canShare() {
        return true;
    }

    public boolean hasOriginalId() {
        // An empty string counts as no original id, the same as null.
        return !TextUtils.isEmpty(originalId);
    }

    public String getOriginalId() {
        return originalId;
    }

    public boolean hasAltId() {
        // Both alt-id methods forward to the original-id pair, so they always agree.
        return hasOriginalId();
    }

    public String getAltId() {
        return getOriginalId();
    }

    public boolean hasContent() {
        return contentFetched;
    }

    public void setContentFetched(boolean fetched) {
        contentFetched = fetched;
    }

    public boolean isWemedia() {
        // Compared ignoring case, so "WeMedia" matches, and a null sourceType gives false without
        // failing.
        return "wemedia".equalsIgnoreCase(sourceType);
    }

    public String getWemediaId() {
        // Returns fromId, the "fromId" key from parsing, not the weMediaId field.
        return fromId;
    }

    /** Content is limited (paid or members only) for mtype 1. */
    public boolean isLimitedContent() {
        return mtype == 1;
    }

    public int getCommentMode() {
        return mode;
    }

    /** dtype 10 is the joke list. */
    public static boolean isJokeType(int dtype) {
        return dtype == 10;
    }

    public static boolean isJoke(int dtype) {
        return isJokeType(dtype);
    }

    /** Only a known positive dtype goes to the server. */
    public static boolean isSupportedDtype(int dtype) {
        // Zero, which parseCommon leaves when "dtype" is absent on a new card, and negative values
        // are rejected.
        return dtype > 0;
    }

    public static boolean isDtypeSupported(int dtype) {
        return isSupportedDtype(dtype);
    }

    /**
     * Copies the counters and user state of other onto this card; with all set, the texts and
     * ids too.
     */
    public void copyFrom(NewsItem other, boolean all) {
        // A null source leaves this card untouched. Only comment, like, up and down counts and the
        // isLike, isUp and isDown flags are always copied; the thumb and dislike fields are never
        // copied.
        if (other == null) {
            return;
        }
        commentCount = other.commentCount;
        likeCount = other.likeCount;
        upCount = other.upCount;
        downCount = other.downCount;
        isLike = other.isLike;
        isUp = other.isUp;
        isDown = other.isDown;
        // With all set, only the listed texts and ids move; other fields such as summary aliases,
        // tags and header keep this card's values.
        if (all) {
            docId = other.docId;
            title = other.title;
            summary = other.summary;
            url = other.url;
            image = other.image;
            imageUrl = other.imageUrl;
            date = other.date;
            source = other.source;
            ctype = other.ctype;
            impId = other.impId;
            logMeta = other.logMeta;
            channelId = other.channelId;
        }
    }

    public void update(NewsItem other, boolean all) {
        copyFrom(other, all);
    }

    /**
     * Reads the fields every card shares. Returns item for chaining; a null json leaves it as is.
     */
    public static <T extends NewsItem> T parseCommon(T item, JSONObject json) {
        // A null item comes back as null, and a null json returns the item unchanged.
        if (item == null || json == null) {
            return item;
        }
        item.id = json.optString("id", null);
        // docid falls back to id, and id then falls back to docId, so either key fills both. For
        // example, {"docid":"a"} gives id = docId = "a", and {"id":"b"} gives docId = "b".
        item.docId = json.optString("docid", item.id);
        item.docid = item.docId;
        item.articleId = item.docId;
        if (item.id == null) {
            item.id = item.docId;
        }
        item.ctype = json.optString("ctype", null);
        item.cType = item.ctype;
        // Without "card_type" the card kind becomes the ctype, for example "news".
        item.cardType = json.optString("card_type", item.ctype);
        // dtype and display_type keep the item's earlier value when absent, unlike the counters
        // below, which reset.
        item.dtype = json.optInt("dtype", item.dtype);
        item.displayType = json.optInt("display_type", item.displayType);
        item.impId = json.optString("impid", null);
        item.impid = item.impId;
        item.impressionId = item.impId;
        item.pageId = json.optString("pageid", null);
        item.itemId = json.optString("itemid", null);
        item.logMeta = json.optString("meta", null);
        item.meta = item.logMeta;
        item.title = json.optString("title", null);
        item.summary = json.optString("summary", null);
        item.url = json.optString("url", null);
        item.image = json.optString("image", null);
        item.imageUrl = item.image;
        item.thumbnailUrl = item.image;
        item.date = json.optString("date", null);
        item.source = json.optString("source", null);
        item.sourceName = item.source;
        item.sourceType = json.optString("source_type", null);
        item.channelId = json.optString("channel_id", null);
        item.channelName = json.optString("channel_name", null);
        item.fromId = json.optString("fromId", null);
        // Missing counters and flags become 0 or false, so parsing again over an existing card
        // clears its earlier counts.
        item.commentCount = json.optInt("comment_count", 0);
        item.likeCount = json.optInt("like", 0);
        item.upCount = json.optInt("up", 0);
        item.downCount = json.optInt("down", 0);
        item.isLike = json.optBoolean("is_like", false);
        item.isUp = json.optBoolean("is_up", false);
        item.isDown = json.optBoolean("is_down", false);
        item.mtype = json.optInt("mtype", 0);
        item.mType = item.mtype;
        item.mediaType = item.mtype;
        item.size = json.optLong("size", 0);
        JSONArray tagArray = json.optJSONArray("tags");
        // Without a "tags" array the list stays as it was (null on a new card); empty entries are
        // skipped.
        if (tagArray != null) {
            item.tags = new ArrayList<String>();
            for (int i = 0; i < tagArray.length(); i++) {
                String tag = tagArray.optString(i);
                if (!TextUtils.isEmpty(tag)) {
                    item.tags.add(tag);
                }
            }
        }
        // the reasons the dislike popup offers, under the key AdView reads them from
        JSONArray reasonArray = json.optJSONArray("dislike_reasons");
        if (reasonArray != null) {
            item.dislikeReasons = new ArrayList<String>();
            for (int i = 0; i < reasonArray.length(); i++) {
                // Unlike tags, empty entries are kept here, so their positions match the server
                // array.
                item.dislikeReasons.add(reasonArray.optString(i));
            }
        }
        // Header and footer become null when the key is missing or not an object, replacing any
        // earlier value.
        item.headerInfo = HeaderInfo.fromJson(json.optJSONObject("header"));
        item.footerInfo = FooterInfo.fromJson(json.optJSONObject("footer"));
        return item;
    }

    public static <T extends NewsItem> T parseCommonFields(T item, JSONObject json) {
        // This and the three methods below only forward to parseCommon, so changes belong there.
        return parseCommon(item, json);
    }

    public static <T extends NewsItem> T fillFromJson(T item, JSONObject json) {
        return parseCommon(item, json);
    }

    public static <T extends NewsItem> T parseBaseFields(T item, JSONObject json) {
        return parseCommon(item, json);
    }

    public static <T extends NewsItem> T parseInto(T item, JSONObject json) {
        return parseCommon(item, json);
    }
}

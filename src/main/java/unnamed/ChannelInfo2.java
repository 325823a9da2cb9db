package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel model read from and written to JSON. equals and hashCode look only at id, name and type,
 * so channels with different items or flags can still be equal.
 */
public class ChannelInfo2 implements Serializable {
	private static final String LOG_TAG = ChannelInfo2.class.getSimpleName();

	/**
	 * Ids that isAllowedId rejects. Public and mutable, and shared by every caller.
	 */
	public static HashSet<String> BLOCKED_IDS = new HashSet<String>(50);

	static {
		BLOCKED_IDS.add("t19189");
	}

	/**
	 * 频道ID
	 */
	public String channelId = "";

	/**
	 * 频道名称
	 */
	public String name = "";

	/**
	 * 频道类别
	 */
	public String type = "category";

	public String checksum = "";

	/**
	 * 频道图片
	 */
	public String image = "";

	public ArrayList<NewsItem> items = new ArrayList<NewsItem>();
	// The groups the channel is in; GlobalDataCache caches only channels that are in one.
	public ArrayList<String> channelGroups;

	public boolean loaded = false;
	/** The user has booked the channel (it is in one of the user's groups). */
	public boolean booked = false;
	/** The item list changed since it was last saved (ChannelCacheUtils). */
	public boolean dirty = false;

	public long updatedAt = 0;

	public int count = 0;

	public boolean selected = false;

	public String bookCount = "";

	public int sortOrder = 0;

	// 是否禁止分享
	public boolean unshared = false;

	public String meta = "";

	public String tag;
	public String summary;
	public String url;
	public String shareId;
	public String source;
	public String category;

	public String fromId;
	public String annotation;
	// The search hint's line under the name ("suggestion"), its icon, and the follower count text.
	public String suggestionText;
	public String suggestionIconUrl;
	public String countText = "";
	// A Wellatro Hao package (tutorial's package list): its id and avatar; a followed account's latest article title.
	public String packageId;
	public String avatarUrl;
	public String articleTitle;
	// Where a channel picked for a new group came from (GroupCreateActivity's report): a recommendation or a search.
	public boolean isRecommended = false;
	public String recommendId;
	public String searchId;

	public String impId = "";
	public String index = "";

	// 频道描述
	public String desc = "";
	// 图标
	public String icon = "";
	public String extraInfo = "";
	public String descType = "";
	// 取消状态
	public boolean unsubscribed = false;

	public String adImage = "";

	public String extraText = "";

	public boolean pinned = false;
	/**
	 * -1 is also what fromJson sets when "insert_at" is absent.
	 */
	public int insertAt = -1;
	// 背景图
	public String bgImage = "";
	// 背景色
	public String bgColor = "";
	// The channel header's logo, from the channel's ad (ChannelNewsApi).
	public String logoUrl;
	public String logoImage;
	public boolean logoFlag;
	public String switchFromId;
	// 是否含有加v标识
	public int plusV = 0;

	public int bookPosition = 1;

	public int startupOrder = 0;

	public String stockCode = "";
	public boolean isStockIndex = false;
	public String stockType = "";
	public String market = "";
	public double stockRatio = 0;
	public double stockRate = 0;
	public double stockValue = 0;
	public double stockMarketValue = 0;

	public boolean highlighted = false;

	public int hidden = 0;
	/** Opening the channel from search leaves the age info as it is (ContentListActivity). */
	public boolean skipAgeInfoUpdate = false;
	/** Search opens such a channel without its content page (SearchStockChannelActivity). */
	public boolean skipContentPage = false;
	/** The badge drawn after the name (BadgeDrawables). */
	public int badgeType = 0;

	/**
	 * Transient. An instance restored by Java serialization gets 0 here instead of
	 * Short.MIN_VALUE, and its listener is null, because these initializers do not run on
	 * deserialization.
	 */
	public transient short sentinelValue = Short.MIN_VALUE;
	private transient ChannelListener listener = EMPTY_LISTENER;

	public String packageName;

	/** The channel's title as shown in lists (the name, unless the server gives another). */
	public String title;
	/** How the user reached the channel (e.g. a search), reported with its actions. */
	public String actionId;
	/** Domain of a we-media channel's own site. */
	public String mediaDomain;
	/** The we-media account's verification level (0 = none). */
	public int verifyType;
	public String description;
	/** Header picture and title of the channel page, and its share link. */
	public String headerImage;
	public String headerTitle;
	public String largeImage;
	public String shareUrl;
	/** Key of the pull-to-refresh ads shown in this channel. */
	public String promotion;
	public boolean followed;
	public boolean hideShare;
	/** The server's "hide_ad_tag": the channel card shows no ad tag. */
	public boolean hideAdTag;
	public String sourceId;
	public String kind;
	public String label;
	public String link;
	public String docId;
	public String pageId;
	public String impressionId;
	public int extra;
	/** -1: the channel is dropped from the lists. */
	public int status;
	/** Where the channel goes in its group; -1 = the default place. */
	public int position = -1;
	/** The channels a channel holds (a group-type channel). */
	public ArrayList<ChannelInfo2> subItems = new ArrayList<ChannelInfo2>();
	/** How the channel's list is laid out (a group's display style, copied by ContentListActivity). */
	public String displayStyle;
	/** The open content lists showing this channel; the last one to close saves its items. */
	public transient int refCount = 0;

	public ChannelInfo2() {
	}

	public ChannelInfo2(String cid, String name, String type, String checksum) {
		this.channelId = cid;
		this.name = name;
		this.type = type;
		this.checksum = checksum;
	}

	/**
	 * json must not be null. Absent keys take the defaults given here.
	 */
	public static ChannelInfo2 fromJson(JSONObject json) {
		ChannelInfo2 ci = new ChannelInfo2();
		ci.channelId = json.optString("channel_id", "");
		// The id is taken from "channel_id" first, then "id" (the key toJson writes), then fromId.
		if (TextUtils.isEmpty(ci.channelId)) {
			ci.channelId = json.optString("id", "");
		}
		ci.name = json.optString("name", "");
		ci.title = json.optString("title", ci.name);
		ci.checksum = json.optString("checksum", "");
		ci.type = json.optString("type", "");
		ci.selected = json.optBoolean("selected", false);
		ci.image = json.optString("image", "");
		ci.bookCount = json.optString("bookcount", "");
		ci.tag = json.optString("tag", "");
		ci.summary = json.optString("summary", "");

		ci.url = json.optString("url", "");
		ci.shareId = json.optString("share_id", "");
		ci.hideAdTag = json.optBoolean("hide_ad_tag", false);
		ci.source = json.optString("source", "");
		ci.category = json.optString("category", "");
		ci.meta = json.optString("meta", "");
		ci.fromId = json.optString("fromId", "");
		ci.promotion = json.optString("promotion", "");
		ci.plusV = json.optInt("plus_v", 0);
		if (TextUtils.isEmpty(ci.fromId)) {
			ci.fromId = json.optString("fromid", "");
		}
		// This must run before the fromId fallback below. It copies fromId only when both id keys
		// were empty. The next step then fills fromId from channelId, so when only one of the two
		// was present, both end up equal.
		if (TextUtils.isEmpty(ci.channelId)) {
			ci.channelId = ci.fromId;
		}
		ci.annotation = json.optString("annotation", "");
		ci.suggestionText = json.optString("suggestion", "");
		ci.suggestionIconUrl = json.optString("suggestion_icon", "");
		ci.countText = json.optString("count_text", "");
		ci.packageId = json.optString("package_id", "");
		ci.avatarUrl = json.optString("avatar", "");
		ci.articleTitle = json.optString("article_title", "");
		ci.isRecommended = json.optBoolean("is_recommended", false);
		ci.recommendId = json.optString("recommend_id", "");
		ci.searchId = json.optString("search_id", "");
		if (TextUtils.isEmpty(ci.fromId)) {
			ci.fromId = ci.channelId;
		}
		ci.impId = json.optString("impid", "");
		ci.index = json.optString("index", "");
		ci.adImage = json.optString("ad_image", "");
		ci.insertAt = json.optInt("insert_at", -1);
		ci.bgImage = json.optString("bg_image", "");
		ci.bgColor = json.optString("bg_color", "");

		ci.unshared = json.optBoolean("channel_unshared", false);

		ci.desc = json.optString("desc");
		ci.icon = json.optString("icon");
		ci.descType = json.optString("desctype");
		ci.unsubscribed = json.optBoolean("unsub", false);
		ci.bookPosition = json.optInt("book_position", 1);
		ci.stockCode = json.optString("stock_code");
		ci.isStockIndex = json.optBoolean("is_stock_index", false);
		ci.stockType = json.optString("stock_type");
		ci.market = json.optString("market");
		ci.hidden = json.optInt("hidden", 0);
		ci.startupOrder = json.optInt("startupchannel", 0);
		ci.packageName = json.optString("package_name");
		ci.stockRatio = json.optDouble("stock_ratio", 0);
		ci.stockRate = json.optDouble("stock_rate", 0);
		ci.stockValue = json.optDouble("stock_value", 0);
		ci.stockMarketValue = json.optDouble("stock_market_value", 0);
		return ci;
	}

	/**
	 * The array is read from "subchannels". A missing key or a bad element ends the loop, and
	 * entries parsed up to that point are still returned. A missing key gives an empty list.
	 */
	public static List<ChannelInfo2> listFromJson(JSONObject json) {
		List<ChannelInfo2> ret = new ArrayList<ChannelInfo2>();
		try {
			JSONArray channels = json.getJSONArray("subchannels");
			if (channels != null) {
				for (int i = 0; i < channels.length(); i++) {
					ChannelInfo2 e = fromJson(channels.getJSONObject(i));
					if (e != null) {
						ret.add(e);
					}
				}
			}
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * channelId is written as "id", which fromJson reads as its second choice. Fields not put
	 * here, such as insertAt, unshared and plusV, come back as their defaults after a round trip.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", channelId);
		json.put("name", name);
		json.put("checksum", checksum);
		json.put("type", type);
		json.put("selected", selected);
		json.put("image", image);
		json.put("bookcount", bookCount);
		json.put("tag", tag);
		json.put("summary", summary);
		json.put("url", url);
		json.put("share_id", shareId);
		json.put("source", source);
		json.put("category", category);
		json.put("meta", meta);
		json.put("fromId", fromId);
		json.put("promotion", promotion);
		json.put("annotation", annotation);
		json.put("impid", impId);
		json.put("index", index);
		json.put("stock_code", stockCode);
		json.put("is_stock_index", isStockIndex);
		json.put("hidden", hidden);
		json.put("stock_type", stockType);
		json.put("market", market);
		json.put("book_position", bookPosition);
		// Stock figures are written only for "kstock" channels. Other channels read them back as
		// 0.
		if (isStockChannel(this)) {
			json.put("stock_ratio", stockRatio);
			json.put("stock_rate", stockRate);
			json.put("stock_value", stockValue);
			json.put("stock_market_value", stockMarketValue);
		}
		json.put("package_name", packageName);
		// Empty values are left out. fromJson reads an absent key as "".
		if (!TextUtils.isEmpty(adImage)) {
			json.put("ad_image", adImage);
		}
		if (!TextUtils.isEmpty(bgColor)) {
			json.put("bg_color", bgColor);
		}
		if (!TextUtils.isEmpty(bgImage)) {
			json.put("bg_image", bgImage);
		}
		return json;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChannelInfo2)) {
			return false;
		}

		ChannelInfo2 channel = (ChannelInfo2) o;

		if (channelId != null ? !channelId.equals(channel.channelId) : channel.channelId != null) return false;
		if (name != null ? !name.equals(channel.name) : channel.name != null) return false;
		if (type != null ? !type.equals(channel.type) : channel.type != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = channelId != null ? channelId.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	public void markLoaded() {
		loaded = true;
	}

	@Override
	public String toString() {
		return "Channel{" + "name='" + name + '\'' + ", id='" + channelId + '\'' + ", fromid = "
				+ fromId + "', bookposition = " + bookPosition + '\''
				+ '}';
	}

	public interface ChannelListener {
		void onChanged();
	}

	private static ChannelListener EMPTY_LISTENER = new ChannelListener() {
		@Override
		public void onChanged() {

		}
	};

	/**
	 * A null argument is ignored and the current listener stays.
	 */
	public void setListener(ChannelListener l) {
		if (l != null) {
			listener = l;
		}
	}

	/**
	 * This clears only when l is the current listener, so a stale listener cannot remove a newer
	 * one.
	 */
	public void removeListener(ChannelListener l) {
		if (listener == l) {
			listener = EMPTY_LISTENER;
		}
	}

	/**
	 * The lists showing this channel, told when its editor mode changes. Transient, so a
	 * deserialized channel starts without any.
	 */
	private transient List<DataSourceListener> dataSourceListeners;

	public synchronized void addListener(DataSourceListener l) {
		if (dataSourceListeners == null) {
			dataSourceListeners = new ArrayList<DataSourceListener>();
		}
		if (l != null && !dataSourceListeners.contains(l)) {
			dataSourceListeners.add(l);
		}
	}

	public synchronized void removeListener(DataSourceListener l) {
		if (dataSourceListeners != null) {
			dataSourceListeners.remove(l);
		}
	}

	/**
	 * The null check covers deserialized instances, where the transient listener is null.
	 */
	public void notifyListener() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	public String getCategory() {
		return type;
	}

	/**
	 * Only the fields below are copied, by reference. The rest keep constructor defaults, and
	 * items starts as a new empty list.
	 */
	public ChannelInfo2 copy() {
		ChannelInfo2 ci = new ChannelInfo2();
		ci.channelId = channelId;
		ci.name = name;
		ci.type = type;
		ci.image = image;
		ci.loaded = loaded;
		ci.count = count;
		ci.selected = selected;
		ci.bookCount = bookCount;
		ci.sortOrder = sortOrder;
		ci.fromId = fromId;

		ci.bgColor = bgColor;
		ci.bgImage = bgImage;
		ci.adImage = adImage;
		ci.bookPosition = bookPosition;
		return ci;
	}

	/**
	 * A channel that holds channels of its own (type "group"), listed under "subchannels".
	 */
	public static boolean isGroup(ChannelInfo2 ci) {
		return ci != null && "group".equalsIgnoreCase(ci.type);
	}

	/**
	 * We-media (source) channels are subscribed to; stock channels are booked (isBookable).
	 */
	public static boolean isSubscribable(ChannelInfo2 ci) {
		return isMediaChannel(ci);
	}

	/** A stock channel: its follow is a book, as the optional stocks and the stock card read it. */
	public static boolean isBookable(ChannelInfo2 ci) {
		return isStockChannel(ci);
	}

	public static boolean isWeMediaChannel(ChannelInfo2 ci) {
		return isMediaChannel(ci);
	}

	/** The "一点号" channel, the we-media accounts' own feed. */
	public static boolean isYidianhaoChannel(ChannelInfo2 ci) {
		return ci != null && "一点号".equals(ci.name);
	}

	public static boolean isGalleryChannel(ChannelInfo2 ci) {
		return ci != null && "picture".equalsIgnoreCase(ci.type);
	}

	/**
	 * A URL channel whose address is not a web page: the app shows it as a feed of its own.
	 */
	public static boolean isExtraChannel(ChannelInfo2 ci) {
		return ci != null && "url_channel".equals(ci.type) && !TextUtils.isEmpty(ci.url)
				&& !ci.url.startsWith("http");
	}

	public static List<ChannelInfo2> parseSubChannels(JSONObject json) {
		return listFromJson(json);
	}

	/**
	 * Saves the item list to the channel cache, where the next start reads it back
	 * (LocalDataSource); the list stays in memory.
	 */
	public void release() {
		ChannelCacheUtils.saveItems(this);
	}

	/** No such channel (a lookup found none). */
	public static boolean isAbsent(ChannelInfo2 ci) {
		return ci == null;
	}

	public static boolean isSpecialChannel(ChannelInfo2 ci) {
		if (ci != null
				&& "u25582".equalsIgnoreCase(ci.fromId)) {
			return true;
		}
		return false;
	}

	/**
	 * The type match ignores case. The "m" prefix checks on fromId and channelId do not.
	 */
	public static boolean isMediaChannel(ChannelInfo2 ci) {
		if (ci == null) {
			return false;
		}

		// 首先基于频道类型做判断，看是否是媒体类型
		if ("media".equalsIgnoreCase(ci.type)) {
			return true;
		}

		// 然后检查频道来源是否是mXXXXX形式，如果是，则当为媒体类型
		if (!TextUtils.isEmpty(ci.fromId) && ci.fromId.startsWith("m")) {
			return true;
		}

		// 最后再检查频道ID
		if (!TextUtils.isEmpty(ci.channelId) && ci.channelId.startsWith("m")) {
			return true;
		}

		return false;
	}

	public static boolean isStockChannel(ChannelInfo2 ci) {
		if (ci != null
				&& "kstock".equalsIgnoreCase(ci.type)) {
			return true;
		}
		return false;
	}

	public static boolean isT32403Channel(ChannelInfo2 ci) {
		// This check is case-sensitive, unlike the other fromId checks in this class.
		if (ci != null && "t32403".equals(ci.fromId)) {
			return true;
		}
		return false;
	}

	public static boolean isVideoWaterfall(ChannelInfo2 ci) {
		if (ci == null) {
			return false;
		}

		if ("video_waterfall".equalsIgnoreCase(ci.type)) {
			return true;
		}
		return false;
	}

	public static boolean hasName(ChannelInfo2 ci) {
		if (ci == null) {
			return false;
		}

		// A non-empty name or a non-empty id is enough.
		if (!TextUtils.isEmpty(ci.name) || !TextUtils.isEmpty(ci.channelId)) {
			return true;
		}

		return false;
	}

	public static boolean isAllowedId(String cid) {
		// null and empty ids are never allowed.
		return !TextUtils.isEmpty(cid) && !BLOCKED_IDS.contains(cid);
	}

	public boolean isNotFiltered() {
		return !"e33578".equalsIgnoreCase(fromId);
	}

	public static boolean isFakeChannel(ChannelInfo2 ci) {
		if (ci != null) {
			return "-999".equals(ci.channelId);
		}
		return false;
	}

	public static boolean isLocalChannel(ChannelInfo2 ci) {
		if (ci == null) {
			return false;
		}
		// Both comparisons are exact and case-sensitive.
		return "local".equals(ci.type) || "本地".equals(ci.name);
	}

	/** A channel whose page may be shared (not marked unshared). */
	public boolean isShareable() {
		return !unshared;
	}

	/** A channel with an id to open. */
	public static boolean isValid(ChannelInfo2 channel) {
		return channel != null && !TextUtils.isEmpty(channel.channelId);
	}

	/** A channel shown as a web page (type "web"); search opens its share URL. */
	public static boolean isWebChannel(ChannelInfo2 ci) {
		return ci != null && "web".equalsIgnoreCase(ci.type);
	}

	/** A channel the server marks hidden: kept out of the user's lists. */
	public static boolean isHiddenChannel(ChannelInfo2 ci) {
		return ci != null && ci.hidden == 1;
	}

	/** We-media channels are followed rather than booked: their count text says so. */
	public static boolean shouldShowFollow(ChannelInfo2 ci) {
		return isMediaChannel(ci);
	}

	/** A channel on the blocked list (BLOCKED_IDS): never offered, e.g. for offline download. */
	public static boolean isExcluded(ChannelInfo2 ci) {
		return ci != null && BLOCKED_IDS.contains(ci.channelId);
	}
}

/*
 * Holds one ad card's data, parsed from the server's ad JSON by fromJson and turned into a report
 * body by toJson. fromJson fills the fields in a fixed order. It expands url macros in the click
 * url and in the monitor arrays through getStringArray and expandMacro, and it builds ClickItem
 * and TabAction lists from nested arrays. The string array fields start as a shared empty array,
 * and getStringArray never yields null, so the arrays fromJson sets can be looped over without
 * checks. copyFrom refreshes the stored fields from a server copy, and equals and hashCode rely on
 * the same eight fields plus the superclass's state.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable ad card. Deserialization does not run this class's field initializers. The
 * transient fields (cache index, local paths, load state, session id, dirty flag) therefore come
 * back at Java defaults, not at the values shown here.
 */
@NBSInstrumented public class AdView extends NewsItem implements Serializable {
    /**
     * Row id kept apart from aid; only the full constructor, setId and copyFrom set it, and
     * fromJson leaves it null.
     */
    private Long id;
    private long aid;
    /**
     * Read from the JSON keys eid, tid, adsfrom and ex; tid also forms part of the itemId that
     * fromJson builds when none is sent.
     */
    private String eid, tid, adsFrom, ex;
    /**
     * Raw JSON text of the view and click monitor arrays as received. It is kept beside the
     * macro-expanded arrays viewMonitorUrls and clickMonitorUrls.
     */
    private String clickMonitorUrlsJson, viewMonitorUrlsJson;
    private String dspName, adsCampaignId;
    /**
     * -1 until a cache assigns a slot; being transient, it reads 0 after deserialization rather
     * than -1.
     */
    public transient int cacheIndex = -1;
    private int template;
    /**
     * externalApp is 1 or 0 from the JSON boolean externalApp. showShare defaults to 1 and
     * playSound to 0 when their keys are missing.
     */
    private int externalApp, showShare, playSound;
    /** 1 turns the card's in-page ad features off (HipuWebViewActivity). */
    private int adFeatureFlag;
    public String source;
    private int adsStyle;
    private int rank;
    private String image;
    /**
     * Starts as the shared empty array, so it is not null after construction; fromJson replaces it
     * only when image_urls is present.
     */
    public String[] imageUrls = EMPTY_ARRAY;
    public String[] multiTitles = EMPTY_ARRAY, multiUrls = EMPTY_ARRAY;
    public String[] multiHeadlines = EMPTY_ARRAY, multiSubtitles = EMPTY_ARRAY, subtitleUrls = EMPTY_ARRAY;
    public String subtitle;
    public String categoryName;
    private String avatarUrl;
    private int clickType;
    private String url;
    private String adsChannelId, adsChannelName, adsChannelType, adsChannelImage, adsDocId;
    private String net, event;
    private long timestamp;
    private String packageName;
    private long downloadId, expireTime, startTime;
    private int startAppStore, position, slot, sortIndex;
    private String deepLinkUrl;
    public String summary;
    public transient String localPath, tempPath;
    public transient boolean loaded = false;
    public String actionUrl, actionIcon, actionName, actionDesc;
    public String appName;
    public String iconUrl;
    /**
     * viewType takes part in equals and hashCode, so two cards differing only in viewType are not
     * equal.
     */
    public int viewType = 0, displayMode = 0;
    /**
     * Each monitor array holds urls with empty entries dropped and macros expanded. fromJson
     * always assigns them, using the empty array when a key is missing.
     */
    public String[] viewMonitorUrls = EMPTY_ARRAY, clickMonitorUrls = EMPTY_ARRAY;
    public String[] stdMonitorUrls = EMPTY_ARRAY, fidMonitorUrls = EMPTY_ARRAY, stiMonitorUrls = EMPTY_ARRAY, fiiMonitorUrls = EMPTY_ARRAY;
    public String[] playMonitorUrls = EMPTY_ARRAY, finishMonitorUrls = EMPTY_ARRAY;
    public String[] firstMonitorUrls = EMPTY_ARRAY, midMonitorUrls = EMPTY_ARRAY, thirdMonitorUrls = EMPTY_ARRAY;
    public String[] s5MonitorUrls = EMPTY_ARRAY, s15MonitorUrls = EMPTY_ARRAY, s30MonitorUrls = EMPTY_ARRAY;
    public int sortOrder = 1;
    public String extraInfo;
    public String phoneNumber;
    public transient String sessionId;
    public String payload;
    public transient boolean dirty = false;
    public String adsFlag;
    public String flagColor;
    public boolean noFlag = false;
    public int videoDuration = 0;
    /** Milliseconds of the ad video played, set while a video event is reported. */
    public int playTime = 0;
    public int mode = 0;
    public long lastUpdate = 0;
    public int priority = 0;
    public int retryCount = 0;
    public boolean autoPlay = false; // 视频是否自动播放
    /**
     * These start as empty strings, but fromJson always replaces them. It stores null when the
     * JSON holds the text null, and an empty string when the key is missing.
     */
    public String formUrl = "", formIconUrl = "", buttonName = "", buttonDesc = ""; // 收集表单所需字段
    public String videoUrl = "";
    public long ttl = -1;
    public String gifUrl; // GIF类广告链接
    public int videoType = 0;
    public int buttonType = 3; // 广告的按钮类型
    /**
     * Filled only when the JSON has MultiClickType; otherwise it stays null.
     */
    public ArrayList<ClickItem> multiClickItems;
    /** What each of the four tabs of template 29 does when tapped ("tab_actions"). */
    public ArrayList<TabAction> tabActions;
    /** Images shown by a multi-image card (template 39); the card puts it back before a click. */
    private int imageCount;
    /** Position of the card in its list (template 59); the card puts it back before a click. */
    private int cardIndex;


    /**
     * Leaves every field at its declared default; fromJson and createDefault build on this.
     */
    public AdView() {
    }

    /**
     * Restores a stored ad from its persisted values. The public display fields, the monitor
     * arrays and adFeatureFlag are not among the arguments, so they keep their defaults.
     */
    public AdView(Long id, long aid, String eid, String tid, String adsfrom, String ex, String clickMonitorUrlsJson,
                  String viewMonitorUrlsJson, String dspName, String adsCampaignId, int template, int externalApp,
                  int showShare, int playSound, int adsStyle, int rank, String image, String avatarUrl, int clickType,
                  String url, String adsChannelId, String adsChannelName, String adsChannelType, String adsChannelImage,
                  String adsDocId, String net, String event, long timestamp, String packageName, long downloadId,
                  long expireTime, long startTime, int startAppStore, int position, int slot, int sortIndex,
                  String deepLinkUrl) {
        this.id = id;
        this.aid = aid;
        this.eid = eid;
        this.tid = tid;
        this.adsFrom = adsfrom;
        this.ex = ex;
        this.clickMonitorUrlsJson = clickMonitorUrlsJson;
        this.viewMonitorUrlsJson = viewMonitorUrlsJson;
        this.dspName = dspName;
        this.adsCampaignId = adsCampaignId;
        this.template = template;
        this.externalApp = externalApp;
        this.showShare = showShare;
        this.playSound = playSound;
        this.adsStyle = adsStyle;
        this.rank = rank;
        this.image = image;
        this.avatarUrl = avatarUrl;
        this.clickType = clickType;
        this.url = url;
        this.adsChannelId = adsChannelId;
        this.adsChannelName = adsChannelName;
        this.adsChannelType = adsChannelType;
        this.adsChannelImage = adsChannelImage;
        this.adsDocId = adsDocId;
        this.net = net;
        this.event = event;
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.downloadId = downloadId;
        this.expireTime = expireTime;
        this.startTime = startTime;
        this.startAppStore = startAppStore;
        this.position = position;
        this.slot = slot;
        this.sortIndex = sortIndex;
        this.deepLinkUrl = deepLinkUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getEid() {
        return eid;
    }

    public String getTid() {
        return tid;
    }

    public String getAdsFrom() {
        return adsFrom;
    }

    public void setAdsFrom(String adsFrom) {
        this.adsFrom = adsFrom;
    }

    public String getEx() {
        return ex;
    }

    public String getClickMonitorUrlsJson() {
        return clickMonitorUrlsJson;
    }

    public String getViewMonitorUrlsJson() {
        return viewMonitorUrlsJson;
    }

    public String getDspName() {
        return dspName;
    }

    public String getAdsCampaignId() {
        return adsCampaignId;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public int getExternalApp() {
        return externalApp;
    }

    public int getShowShare() {
        return showShare;
    }

    public int getAdFeatureFlag() {
        return adFeatureFlag;
    }

    public int getPlaySound() {
        return playSound;
    }

    public int getAdsStyle() {
        return adsStyle;
    }

    public void setAdsStyle(int adsStyle) {
        this.adsStyle = adsStyle;
    }

    public int getRank() {
        return rank;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAdsChannelId() {
        return adsChannelId;
    }

    public void setAdsChannelId(String adsChannelId) {
        this.adsChannelId = adsChannelId;
    }

    public String getAdsChannelName() {
        return adsChannelName;
    }

    public void setAdsChannelName(String adsChannelName) {
        this.adsChannelName = adsChannelName;
    }

    public String getAdsChannelType() {
        return adsChannelType;
    }

    public void setAdsChannelType(String adsChannelType) {
        this.adsChannelType = adsChannelType;
    }

    public String getAdsChannelImage() {
        return adsChannelImage;
    }

    public void setAdsChannelImage(String adsChannelImage) {
        this.adsChannelImage = adsChannelImage;
    }

    public String getAdsDocId() {
        return adsDocId;
    }

    public void setAdsDocId(String adsDocId) {
        this.adsDocId = adsDocId;
    }

    public String getNet() {
        return net;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The app's apk url: the click handler downloads actionUrl when it is an apk. */
    public void setDownloadUrl(String downloadUrl) {
        this.actionUrl = downloadUrl;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** The stored count, or else the number of image urls. */
    public int getImageCount() {
        // For example, with nothing stored and three image urls it returns 3; after
        // setReportedImageCount(5) it returns 5 whatever the url count.
        return imageCount > 0 ? imageCount : (imageUrls != null ? imageUrls.length : 0);
    }

    /**
     * Zero or a negative value makes getImageCount fall back to the number of image urls.
     */
    public void setReportedImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStartAppStore() {
        return startAppStore;
    }

    public int getPosition() {
        return position;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    /**
     * Zero-length array shared as the default for the string array fields and returned for missing
     * or empty input; having no elements, it can be shared by all instances.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * 创建一个默认广告信息
     */
    public static AdView createDefault() {
        // Placeholder ad with aid 9999 and a source label chosen by the AdModuleContext flag;
        // every other field stays at its default.
        AdView adView = new AdView();
        adView.setAid(9999);
        adView.setAdsFrom(AdModuleContext.getInstance().isXiaomi() ? "xiaomi" : "lingxi");
        return adView;
    }

    /**
     * Builds one ClickItem per array element, in order. click_type falls back to -1 and missing
     * strings to empty, and the url gets the same macro expansion as the card's own url.
     */
    private static ArrayList<ClickItem> parseClickItems(JSONArray arr) {
        ArrayList<ClickItem> items = new ArrayList<ClickItem>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject json = arr.optJSONObject(i);
            ClickItem item = new ClickItem();
            item.clickType = json.optInt("click_type", -1);
            item.url = expandMacro(json.optString("url"));
            item.adsChannelId = json.optString("ads_channel_id");
            item.adsChannelName = json.optString("ads_channel_name");
            item.adsChannelType = json.optString("ads_channel_type");
            item.adsChannelImage = json.optString("ads_channel_image");
            item.adsDocId = json.optString("ads_docid");
            item.adsTitle = json.optString("ads_title");
            item.adsSummary = json.optString("ads_summary");
            item.image = json.optString("image");
            item.deepLinkUrl = json.optString("deepLinkUrl");
            items.add(item);
        }
        return items;
    }

    /**
     * 从广告的Json数据转换为AdView对象
     */
    public static AdView fromJson(JSONObject json) {
        // A null object gives null. A failure during parsing, by contrast, still returns the card
        // filled up to that point.
        if (json == null) {
            return null;
        }
        AdView ac = null;
        try {
            ac = new AdView();
            ac.type = 5;
            // template defaults to -1; it must be read before image_urls because the AD_TP_10
            // check below depends on it.
            ac.template = json.optInt("template", -1);
            ac.mediaType = json.optInt("mtype", 0);
            ac.source = json.optString("source");
            ac.summary = json.optString("summary");
            ac.url = expandMacro(json.optString("url"));
            ac.template = json.optInt("template", -1);
            ac.startAppStore = json.optInt("startAppStore", 0);
            ac.videoUrl = json.optString("videoUrl");
            ac.videoDuration = json.optInt("videoDuration");
            ac.image = json.optString("image");
            if (json.has("image_urls")) {
                ac.imageUrls = getStringArray(json, "image_urls", false);
                // For template AD_TP_10 the first image url becomes the main image, overriding the
                // image key read just above.
                if (ac.imageUrls != null && ac.imageUrls.length > 0 && ac.template == CardItem.CardType.AD_TP_10.value) {
                    ac.image = ac.imageUrls[0];
                }
            }
            if (json.has("multi_headlines")) {
                ac.multiHeadlines = getStringArray(json, "multi_headlines", false);
            }
            if (json.has("multi_subtitles")) {
                ac.multiSubtitles = getStringArray(json, "multi_subtitles", false);
            }
            if (json.has("subtitle_urls")) {
                ac.subtitleUrls = getStringArray(json, "subtitle_urls", false);
            }
            ac.title = json.optString("title");
            // imageUrls is parsed first because the titles are resized to the image count. For
            // example, 4 images and titles [A, B] give missCount 2 and copyOf gives [A, B, null,
            // null]; the loop fills from the end, giving [A, B, A, A]. Extra titles are cut off,
            // and the loop then does nothing.
            if (json.has("multi_titles")) {
                ac.multiTitles = getStringArray(json, "multi_titles", false);
                if (ac.imageUrls != null && ac.imageUrls.length > 0) {
                    int missCount = ac.imageUrls.length - ac.multiTitles.length;
                    ac.multiTitles = Arrays.copyOf(ac.multiTitles, ac.imageUrls.length);
                    // 标题数少于图片数时，用第一个标题补齐末尾
                    for (int i = 0; i < missCount; i++) ac.multiTitles[ac.multiTitles.length - i - 1] = ac.multiTitles[0];
                }
            }
            ((NewsItem) ac).url = json.optString("url");
            if (json.has("multi_urls")) {
                ac.multiUrls = getStringArray(json, "multi_urls", true);
            }
            // dislikeReasons is replaced only when the key exists; otherwise this method leaves it
            // as NewsItem holds it.
            if (json.has("dislike_reasons")) {
                JSONArray disArray = json.optJSONArray("dislike_reasons");
                ac.dislikeReasons = new ArrayList<String>();
                for (int i = 0; i < disArray.length(); i++) {
                    String reason = disArray.optString(i);
                    if (reason != null) {
                        ac.dislikeReasons.add(reason);
                    }
                }
            }

            // Parsed with macro expansion; a missing key yields the shared empty array.
            ac.viewMonitorUrls = getStringArray(json, "viewMonitorUrls", true);
            // The raw text is saved only when the key holds an array, so the field otherwise stays
            // null. The text still lists the empty entries and unexpanded macros that the array
            // above dropped or expanded.
            JSONArray viewMonitorUrlsJson = json.optJSONArray("viewMonitorUrls");
            if (viewMonitorUrlsJson != null) {
                ac.viewMonitorUrlsJson = !(viewMonitorUrlsJson instanceof JSONArray) ? viewMonitorUrlsJson.toString() : NBSJSONArrayInstrumentation.toString(viewMonitorUrlsJson);
            }
            ac.clickMonitorUrls = getStringArray(json, "clickMonitorUrls", true);
            JSONArray clickMonitorUrlsJson = json.optJSONArray("clickMonitorUrls");
            if (clickMonitorUrlsJson != null) {
                ac.clickMonitorUrlsJson = !(clickMonitorUrlsJson instanceof JSONArray) ? clickMonitorUrlsJson.toString() : NBSJSONArrayInstrumentation.toString(clickMonitorUrlsJson);
            }
            ac.playMonitorUrls = getStringArray(json, "playMonitorUrls", true);
            ac.finishMonitorUrls = getStringArray(json, "finishMonitorUrls", true);
            ac.firstMonitorUrls = getStringArray(json, "firstMonitorUrls", true);
            ac.midMonitorUrls = getStringArray(json, "midMonitorUrls", true);
            ac.thirdMonitorUrls = getStringArray(json, "thirdMonitorUrls", true);
            ac.s5MonitorUrls = getStringArray(json, "s5MonitorUrls", true);
            ac.s15MonitorUrls = getStringArray(json, "s15MonitorUrls", true);
            ac.s30MonitorUrls = getStringArray(json, "s30MonitorUrls", true);
            ac.stdMonitorUrls = getStringArray(json, "stdMonitorUrls", true);
            ac.fidMonitorUrls = getStringArray(json, "fidMonitorUrls", true);
            ac.stiMonitorUrls = getStringArray(json, "stiMonitorUrls", true);
            ac.fiiMonitorUrls = getStringArray(json, "fiiMonitorUrls", true);

            ac.actionUrl = json.optString("actionUrl");
            ac.actionIcon = json.optString("actionIcon");
            ac.actionName = json.optString("actionName");
            ac.actionDesc = json.optString("actionDesc");
            // aid is 0 when missing; it feeds equals, hashCode, the synthesized itemId and toJson.
            ac.aid = json.optLong("aid");
            ac.eid = json.optString("eid");
            ac.tid = json.optString("tid");
            ac.packageName = json.optString("pn");
            ac.adsFrom = json.optString("adsfrom");
            ac.ex = json.optString("ex");
            // -1 when missing; isNotExpired treats -1 as no expiry.
            ac.expireTime = json.optLong("expireTime", -1);
            ac.startTime = json.optLong("startTime", -1);
            ac.position = json.optInt("position");
            ac.dspName = json.optString("dspname");
            // A missing externalApp counts as true, giving 1.
            ac.externalApp = json.optBoolean("externalApp", true) ? 1 : 0;
            ac.viewType = json.optInt("viewType", 0);
            // impId and pageId default to empty strings, not null.
            ac.impId = json.optString("impid", "");
            ac.pageId = json.optString("pageid", "");
            ac.showShare = json.optInt("show_share", 1);
            ac.adFeatureFlag = json.optInt("ad_feature_flag", 0);
            ac.playSound = json.optInt("play_sound", 0);
            ac.deepLinkUrl = json.optString("deepLinkUrl");
            ac.categoryName = json.optString("categoryName");
            ac.iconUrl = json.optString("iconUrl");
            ac.appName = json.optString("appName");
            // A missing click_type gives -2. Only 1 loads the channel fields and only 2 loads the
            // doc id; for any other value those fields stay null.
            ac.clickType = json.optInt("click_type", -2);
            switch (ac.clickType) {
                case 1:
                    ac.adsChannelId = json.optString("ads_channel_id");
                    ac.adsChannelName = json.optString("ads_channel_name");
                    ac.adsChannelType = json.optString("ads_channel_type");
                    ac.adsChannelImage = json.optString("ads_channel_image");
                    break;
                case 2:
                    ac.adsDocId = json.optString("ads_docid");
                    break;
                default:
                    break;
            }
            // With no itemid from the server, the id is built from aid and tid, so aid 123 with
            // tid t9 gives 123_t9. When itemid is present, this code leaves itemId unchanged.
            if (TextUtils.isEmpty(json.optString("itemid"))) {
                ac.itemId = ac.aid + "_" + (ac.tid != null ? ac.tid : "");
            }
            // Only the number 1 turns autoplay on; any other value, or none, leaves it off.
            ac.autoPlay = json.optInt("is_autoplay", 0) == 1;
            ac.adsFlag = optStringOrNull(json, "ads_flag");  // 解析服务器下发的广告标识
            ac.flagColor = json.optString("flag_color"); // 解析服务器下发的标识颜色
            ac.noFlag = json.optInt("no_flag", 0) == 1; // 是否隐藏广告标识
            ac.formUrl = optStringOrNull(json, "formUrl"); // 收集表单提交地址
            // formIconUrl reads the same iconUrl key as iconUrl above, so the two differ only in
            // how the text null is handled.
            ac.formIconUrl = optStringOrNull(json, "iconUrl"); // 收集表单图标地址
            ac.buttonName = optStringOrNull(json, "buttonName"); // 收集表单按钮名称
            ac.buttonDesc = optStringOrNull(json, "buttonDesc"); // 收集表单按钮说明文字
            ac.gifUrl = json.optString("gif_url");
            ac.phoneNumber = json.optString("phonenumber");
            // MultiClickType and tab_actions replace the null lists only when their keys are
            // present.
            if (json.has("MultiClickType")) {
                ac.multiClickItems = parseClickItems(json.optJSONArray("MultiClickType"));
            }
            ac.videoType = json.optInt("video_type", 0);
            // A missing key keeps 3, matching the field's initial value.
            ac.buttonType = json.optInt("button_type", 3); // 按钮类型
            if (json.has("tab_actions")) {
                ac.tabActions = parseTabActions(json.optJSONArray("tab_actions"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ac;
    }

    /**
     * Equal only for the same class, equal superclass state, and matching viewType, aid,
     * clickType, source, eid, tid, adsFrom and dspName. Urls, images and monitor arrays are
     * ignored.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final AdView that = (AdView) o;
        return viewType == that.viewType && aid == that.aid && clickType == that.clickType && (source != null ? source.equals(that.source) : that.source == null) && (eid != null ? eid.equals(that.eid) : that.eid == null) && (tid != null ? tid.equals(that.tid) : that.tid == null) && (adsFrom != null ? adsFrom.equals(that.adsFrom) : that.adsFrom == null) && (dspName != null ? dspName.equals(that.dspName) : that.dspName == null);

    }

    /**
     * Combines exactly the fields equals compares, so equal cards hash alike; aid's 64 bits are
     * folded by xoring its high half into its low half.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + viewType;
        result = 31 * result + (int) (aid ^ (aid >>> 32));
        result = 31 * result + (eid != null ? eid.hashCode() : 0);
        result = 31 * result + (tid != null ? tid.hashCode() : 0);
        result = 31 * result + (adsFrom != null ? adsFrom.hashCode() : 0);
        result = 31 * result + (dspName != null ? dspName.hashCode() : 0);
        result = 31 * result + clickType;
        return result;
    }

    /**
     * Monitor urls appear as the stored raw JSON strings, which are null when no array was
     * received.
     */
    @Override public String toString() {
        return "AdvertisementCard{" + "mediaType=" + mediaType + ", title='" + title + '\'' + ", source='" + source + '\'' + ", image='" + image + '\'' + ", summary='" + summary + '\'' + ", url='" + url + '\'' + ", template=" + template + ", startAppStore=" + startAppStore + ", actionUrl='" + actionUrl + '\'' + ", actionIcon='" + actionIcon + '\'' + ", actionName='" + actionName + '\'' + ", actionDescription='" + actionDesc + '\'' + ", aid=" + aid + ", eid='" + eid + '\'' + ", tid='" + tid + '\'' + ", packageName='" + packageName + '\'' + ", adsfrom='" + adsFrom + '\'' + ", ex='" + ex + '\'' + ", downloadId=" + downloadId + ", event='" + event + '\'' + ", net='" + net + '\'' + ", expireTime=" + expireTime + ", viewMonitorUrls=" + viewMonitorUrlsJson + ", clickMonitorUrls" + clickMonitorUrlsJson + '}';
    }

    /**
     * 判断是否已经过期
     *
     * @return true:未过期 false：已过期
     */
    public boolean isNotExpired() {
        // -1, the fromJson default, means no expiry. Otherwise the card stays valid while
        // expireTime is not before TimeFormatter.startOfDay of the current time, so a time earlier
        // on the current day still passes.
        if (expireTime != -1) {
            //广告有效期包括当天
            long nowTime = System.currentTimeMillis();
            return !(expireTime < TimeFormatter.startOfDay(nowTime));
        }
        return true;
    }

    /**
     * Never returns null: a missing key or a non-array value gives the shared empty array. parse
     * decides whether the entries get macro expansion.
     */
    public static String[] getStringArray(JSONObject json, String key, boolean parse) {
        JSONArray jsonArray = json.optJSONArray(key);
        return toStringArray(jsonArray, parse);
    }

    /**
     * Turns stored JSON array text back into macro-expanded urls; empty or malformed text yields
     * the shared empty array.
     */
    public static String[] parseStringArray(String arrayData) {
        if (!TextUtils.isEmpty(arrayData))
            try {
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(arrayData);
                return toStringArray(jsonArray, true);
            } catch (JSONException e) {
                return EMPTY_ARRAY;
            }
        return EMPTY_ARRAY;
    }

    /**
     * Non-empty entries are written in order into a full-length array, which is then trimmed. For
     * [a, "", b] the count ends at 2 and the result is [a, b]. If every entry is empty, the result
     * is a new zero-length array rather than EMPTY_ARRAY.
     */
    private static String[] toStringArray(JSONArray jsonArray, boolean parse) {
        String[] monitorUrls = EMPTY_ARRAY;
        if (jsonArray != null && jsonArray.length() > 0) {
            monitorUrls = new String[jsonArray.length()];
            int count = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                String om = jsonArray.optString(i);
                if (!TextUtils.isEmpty(om)) {
                    monitorUrls[count++] = parse ? expandMacro(om) : om;
                }
            }
            if (count < jsonArray.length()) {
                String[] array = new String[count];
                for (int i = 0; i < array.length; i++) {
                    array[i] = monitorUrls[i];
                }
                monitorUrls = array;
            }
        }
        return monitorUrls;
    }

    /**
     * Only strings that AdTracker.isMacro accepts are changed: they get the prefix macro before
     * AdTracker.replaceMacros runs. Anything else, including null, is returned as given.
     */
    protected static String expandMacro(String url) {
        if (AdTracker.isMacro(url)) {
            url = "macro" + url;
            url = AdTracker.replaceMacros(url);
        }
        return url;
    }

    /**
     * optString renders a JSON null as the text null; this maps that text, or the same literal
     * string, to null, while a missing key still gives an empty string.
     */
    private static String optStringOrNull(JSONObject json, String name) {
        String s = json.optString(name);
        return TextUtils.equals("null", s) ? null : s;
    }

    /**
     * Builds one TabAction per element, in order. type defaults to -1, the plain click case, and
     * missing strings become empty.
     */
    private static ArrayList<TabAction> parseTabActions(JSONArray arr) {
        ArrayList<TabAction> actions = new ArrayList<TabAction>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject json = arr.optJSONObject(i);
            TabAction action = new TabAction();
            action.type = json.optInt("type", -1);
            action.clickUrl = json.optString("click_url");
            action.packageName = json.optString("pn");
            action.appName = json.optString("appName");
            action.downloadUrl = json.optString("download_url");
            action.iconUrl = json.optString("iconUrl");
            action.deeplink = json.optString("deepLinkUrl");
            actions.add(action);
        }
        return actions;
    }

    /** One tab of template 29: -1 plain click, 0 open clickUrl, 1 download the app, 2 deeplink. */
    public static class TabAction implements Serializable {
        public int type;
        public String clickUrl, packageName, appName, downloadUrl, iconUrl, deeplink;
    }

    /**
     * One entry of MultiClickType, with the same click fields as the card itself; in this class
     * only parseClickItems builds it.
     */
    public static class ClickItem implements Serializable {
        public int clickType;
        public String url, adsChannelId, adsChannelName, adsChannelType, adsChannelImage, adsDocId, adsTitle, adsSummary,
            image, deepLinkUrl;
    }
    /**
     * newsItem must be an AdView, because it is cast without a check. Only a server copy
     * overwrites the stored fields listed below; public display fields, monitor arrays and any
     * field not listed keep this card's values either way.
     */
    @Override public void copyFrom(final NewsItem newsItem, final boolean fromServer) {
        super.copyFrom(newsItem, fromServer);
        final AdView view = (AdView) newsItem;
        if (fromServer) {
            id = view.id;
            aid = view.aid;
            eid = view.eid;
            tid = view.tid;
            adsFrom = view.adsFrom;
            ex = view.ex;
            clickMonitorUrlsJson = view.clickMonitorUrlsJson;
            viewMonitorUrlsJson = view.viewMonitorUrlsJson;
            dspName = view.dspName;
            adsCampaignId = view.adsCampaignId;
            template = view.template;
            externalApp = view.externalApp;
            showShare = view.showShare;
            adFeatureFlag = view.adFeatureFlag;
            playSound = view.playSound;
            adsStyle = view.adsStyle;
            rank = view.rank;
            image = view.image;
            avatarUrl = view.avatarUrl;
            clickType = view.clickType;
            url = view.url;
            adsChannelId = view.adsChannelId;
            adsChannelName = view.adsChannelName;
            adsChannelType = view.adsChannelType;
            adsChannelImage = view.adsChannelImage;
            adsDocId = view.adsDocId;
            net = view.net;
            event = view.event;
            timestamp = view.timestamp;
            packageName = view.packageName;
            downloadId = view.downloadId;
            expireTime = view.expireTime;
            startAppStore = view.startAppStore;
            position = view.position;
            slot = view.slot;
            sortIndex = view.sortIndex;
            deepLinkUrl = view.deepLinkUrl;
        }
    }

    /**
     * Builds a report body from ex and aid plus client and device details: ip, encoded mac,
     * android id and imei, model, network, region and city code. utk is added only when the cached
     * account exists and has a non-empty utk. A JSONException from put propagates to the caller.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ex", ex);
        json.put("aid", aid);
        json.put("ip", AdActionHelper.clientIp);
        json.put("mac_id", CryptoUtils.encode(DeviceIdentity.getMacAddress()));
        json.put("platform", "android");
        json.put("android_id", CryptoUtils.encode(DeviceIdentity.getAndroidId()));
        json.put("model", Build.MODEL);
        final UserInfo account = GlobalDataCache.getInstance().getAccount();
        if (account != null && !TextUtils.isEmpty(account.utk)) {
            json.put("utk", account.utk);
        }
        json.put("app_id", CommonBusinessModule.getInstance().getSessionToken());
        json.put("imei", CryptoUtils.encode(DeviceIdentity.getImei()));
        json.put("net_type", NetworkUtils.getNetworkName());
        json.put("region", LocationUtils.getAddressForReport());
        json.put("cityCode", LocationUtils.getCityCode());
        return json;
    }
}

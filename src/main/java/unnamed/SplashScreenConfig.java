/*
 * A splash-screen ad config built from a server JSON object by parse, kept in its own fields that
 * back AdView's overridden accessors, and written back out by toConfigJson. Several overrides map
 * AdView names onto differently named fields: adsStyle reads and writes report, getRank returns
 * duration, avatarUrl holds the local image path, and getAdsCampaignId returns adMessage. Monitor
 * URLs are held twice: as string arrays in the AdView fields and as JSON text in this class's
 * same-named fields. Two configs are equal when their aid matches, whatever else differs.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SplashScreenConfig extends AdView implements Serializable {
    public static String TAG = SplashScreenConfig.class.getSimpleName();
    /**
     * Boxed so it can be null until a database key is assigned.
     */
    private Long id;
    // read from the "aid" key of the parsed JSON object
    private long aid;
    private String eid;
    private String tid;
    private String adsFrom;
    // "ex" field of the parsed JSON object.
    private String extra;
    /**
     * Shadows AdView's array field of the same name and holds the JSON array text; the array form
     * is reached with an AdView cast or super.
     */
    private String clickMonitorUrls;
    private String viewMonitorUrls;
    private String dspName;
    private String adMessage;

    /**
     * parse defaults this to 6 and, for 16 or 36, also reads splashDuration.
     */
    private int template;

    /**
     * 点击广告链接时，是否需要跳转到第三方APP, 默认需要
     */
    private int externalApp;
    private int showShare;

    private int playSound;
    /**
     * Holds 1 or 0 from the "report" boolean, and is also what getAdsStyle and setAdsStyle use, so
     * insertCard's autoDownload flag overwrites it.
     */
    private int report;
    /**
     * Read from "duration" with a fallback of 5000, and returned by getRank.
     */
    private int duration;
    private String imageUrl;
    /**
     * Not filled by parse; set through setAvatarUrl and read through getAvatarUrl.
     */
    private String localImagePath;
    private int type;  //点击方式，0：链接，1：频道，2：文章，3：全景
    private String clickUrl;
    private String channelId;
    private String channelName;
    private String channelType;
    private String channelImage;
    private String docId;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 最大展示数
     */
    private int max;
    /**
     * 最大点击数
     */
    private int maxClicks;
    /**
     * 广告投放最小间隔
     */
    private int minInterval;
    /**
     * 广告显示次数上限
     */
    private int displayLimit;
    /**
     * 开屏广告展示时长
     */
    private int splashDuration;
    /**
     * 开屏广告展示类型
     */
    private int displayType;
    /**
     * 开屏广告出现概率 0.01 为出现率 1%
     */
    private double displayProbability;
    /**
     * 视频地址
     */
    private String videoUrl;
    /**
     * 广告详情文章页
     */
    private String articleUrl;
    private int noFlag;

    private int screenType;

    /**
     * 全景对应Url
     */
    private String panoramaUrl;
    private String deepLinkUrl;

    /**
     * Read from "full_screen" with a fallback of 0.
     */
    public int fullScreen = 0;
    public boolean enabled = false;
    /**
     * How the splash screen shows this ad, set by the state handler before it is shown (3: the
     * slide splash, which loops a gif and has no skip countdown).
     */
    public int splashStyle = 0;
    public int splashExtraStyle = 0;
    /** 1 opens the landing page in the external web view. From "webview_type". */
    private int webViewType = 0;
    /** Posted as a sticky MessageEvent when the ad is clicked. From "sticky_data". */
    private String stickyData;

    public SplashScreenConfig() {
    }

    /**
     * Takes the persisted columns only; fullScreen, enabled, splashStyle, splashExtraStyle,
     * webViewType and stickyData keep their defaults when built this way.
     */
    public SplashScreenConfig(Long id, long aid, String eid, String tid, String adsFrom,
                              String extra, String clickMonitorUrls, String viewMonitorUrls, String dspName, String adMessage, int template,
                              int externalApp, int showShare, int playSound,
                              int report, int duration, String imageUrl, String localImagePath, int type, String clickUrl,
                              String channelId, String channelName, String channelType, String channelImage,
                              String docId, long startTime, long endTime, int max, int maxClicks, int minInterval,
                              int displayLimit, int splashDuration, int displayType, double displayProbability, String videoUrl, String articleUrl,
                              int noFlag, int screenType, String panoramaUrl, String deepLinkUrl) {
        this.id = id;
        this.aid = aid;
        this.eid = eid;
        this.tid = tid;
        this.adsFrom = adsFrom;
        this.extra = extra;
        this.clickMonitorUrls = clickMonitorUrls;
        this.viewMonitorUrls = viewMonitorUrls;
        this.dspName = dspName;
        this.adMessage = adMessage;
        this.template = template;
        this.externalApp = externalApp;
        this.showShare = showShare;
        this.playSound = playSound;

        this.report = report;
        this.duration = duration;
        this.imageUrl = imageUrl;
        this.localImagePath = localImagePath;
        this.type = type;
        this.clickUrl = clickUrl;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelType = channelType;
        this.channelImage = channelImage;
        this.docId = docId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.max = max;
        this.maxClicks = maxClicks;
        this.minInterval = minInterval;
        this.displayLimit = displayLimit;
        this.splashDuration = splashDuration;
        this.displayType = displayType;
        this.displayProbability = displayProbability;
        this.videoUrl = videoUrl;
        this.articleUrl = articleUrl;
        this.noFlag = noFlag;
        this.screenType = screenType;
        this.panoramaUrl = panoramaUrl;
        this.deepLinkUrl = deepLinkUrl;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getAid() {
        return this.aid;
    }

    @Override
    public void setAid(long aid) {
        this.aid = aid;
    }

    @Override
    public String getEid() {
        return this.eid;
    }

    @Override
    public String getTid() {
        return this.tid;
    }

    @Override
    public String getAdsFrom() {
        return this.adsFrom;
    }

    @Override
    public void setAdsFrom(String adsFrom) {
        this.adsFrom = adsFrom;
    }

    @Override
    public String getEx() {
        return this.extra;
    }

    @Override
    public String getClickMonitorUrlsJson() {
        return this.clickMonitorUrls;
    }

    @Override
    public String getViewMonitorUrlsJson() {
        return this.viewMonitorUrls;
    }

    @Override
    public String getDspName() {
        return this.dspName;
    }

    /**
     * Returns the "adMessage" text, not a separate campaign id field.
     */
    @Override
    public String getAdsCampaignId() {
        return this.adMessage;
    }

    @Override
    public int getTemplate() {
        return template;
    }

    @Override
    public void setTemplate(int template) {
        this.template = template;
    }

    @Override
    public int getExternalApp() {
        return this.externalApp;
    }

    @Override
    public int getShowShare() {
        return this.showShare;
    }

    @Override
    public int getPlaySound() {
        return this.playSound;
    }

    /**
     * Backed by report, so a value set here also changes what toConfigJson writes under "report".
     */
    @Override
    public int getAdsStyle() {
        return this.report;
    }

    @Override
    public void setAdsStyle(int report) {
        this.report = report;
    }

    @Override
    public int getRank() {
        return this.duration;
    }

    @Override
    public String getImage() {
        return this.imageUrl;
    }

    @Override
    public void setImage(String image) {
        this.imageUrl = image;
    }

    /**
     * Backed by the local image path, not an avatar.
     */
    @Override
    public String getAvatarUrl() {
        return this.localImagePath;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        this.localImagePath = avatarUrl;
    }

    @Override
    public int getClickType() {
        return this.type;
    }

    @Override
    public void setClickType(int type) {
        this.type = type;
    }

    @Override
    public String getUrl() {
        return this.clickUrl;
    }

    @Override
    public void setUrl(String url) {
        this.clickUrl = url;
    }

    @Override
    public String getAdsChannelId() {
        return this.channelId;
    }

    @Override
    public void setAdsChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getAdsChannelName() {
        return this.channelName;
    }

    @Override
    public void setAdsChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public String getAdsChannelType() {
        return this.channelType;
    }

    @Override
    public void setAdsChannelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public String getAdsChannelImage() {
        return this.channelImage;
    }

    @Override
    public void setAdsChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    @Override
    public String getAdsDocId() {
        return this.docId;
    }

    @Override
    public void setAdsDocId(String docId) {
        this.docId = docId;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getMax() {
        return this.max;
    }

    public int getMaxClicks() {
        return maxClicks;
    }

    public int getMinInterval() {
        return this.minInterval;
    }

    public int getDisplayLimit() {
        return this.displayLimit;
    }

    public void setDisplayLimit(int displayLimit) {
        this.displayLimit = displayLimit;
    }

    public int getSplashDuration() {
        return this.splashDuration;
    }

    public int getDisplayType() {
        return displayType;
    }

    public double getDisplayProbability() {
        return displayProbability;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public int getNoFlag() {
        return noFlag;
    }

    public int getScreenType() {
        return screenType;
    }

    public int getWebViewType() {
        return webViewType;
    }

    public String getStickyData() {
        return stickyData;
    }

    public String getPanoramaUrl() {
        return panoramaUrl;
    }

    public void setPanoramaUrl(String panoramaUrl) {
        this.panoramaUrl = panoramaUrl;
    }

    @Override
    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    @Override
    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    /**
     * Fills fields from the JSON in order, using org.json's opt readers so an absent key falls
     * back to a default. Because the object is created first, any exception leaves a partly filled
     * config that is still returned, never null.
     */
    public static SplashScreenConfig parse(JSONObject json) {
        SplashScreenConfig config = null;
        try {
            config = new SplashScreenConfig();
            // Set before time parsing so a config returned after a failure still has a template;
            // it is read again from JSON further down.
            config.template = 6;
            // Uses -1 as the fallback passed in for an absent aid.
            config.aid = JsonHelper.getJsonLong(json, "aid", -1L);
            // Throws when start_time or end_time is missing, so the catch returns a config holding
            // only template and aid.
            config.parseTimeRange(json);
            LogUtils.v(SplashAdUtils.TAG, "Parse one config: " + "Start Time:" + config.startTime + " End Time:" + config.endTime);
            config.max = json.optInt("max", 0);
            config.duration = json.optInt("duration", 5000);
            config.report = json.optBoolean("report", false) ? 1 : 0;
            // An absent "type" gives -1, which reaches the switch's default and reads no click
            // target.
            config.type = json.optInt("type", -1);
            config.tid = json.optString("tid");
            config.eid = json.optString("eid");
            config.extra = json.optString("ex");
            config.playSound = json.optInt("play_sound", 0);
            config.dspName = json.optString("dspname");
            // view monitor urls...
            ((AdView) config).viewMonitorUrls = getStringArray(json, "viewMonitorUrls", true);
            JSONArray json_viewMonitorUrls = json.optJSONArray("viewMonitorUrls");
            // optJSONArray returns null for a missing key or a non-array value, leaving the text
            // null. A non-null result is always a JSONArray, so the instrumented toString branch
            // is the one taken.
            config.viewMonitorUrls = json_viewMonitorUrls == null ? null : !(json_viewMonitorUrls instanceof JSONArray) ?
                    json_viewMonitorUrls.toString() : NBSJSONArrayInstrumentation.toString(json_viewMonitorUrls);

            // click monitor urls...
            ((AdView) config).clickMonitorUrls = getStringArray(json, "clickMonitorUrls", true);
            JSONArray json_clickMonitorUrls = json.optJSONArray("clickMonitorUrls");
            config.clickMonitorUrls = json_clickMonitorUrls == null ? null : !(json_clickMonitorUrls instanceof JSONArray) ?
                    json_clickMonitorUrls.toString() : NBSJSONArrayInstrumentation.toString(json_clickMonitorUrls);

            switch (config.type) {
                case 0:
                    config.setUrl(json.optString("click_url"));
                    // Macros are expanded only for a non-empty click URL; optString yields an
                    // empty string when the key is absent.
                    if (!TextUtils.isEmpty(config.getUrl())) {
                        config.setUrl(AdView.expandMacro(config.getUrl()));
                    }
                    break;
                case 1:
                    config.channelId = json.optString("channel_id");
                    config.channelName = json.optString("channel_name");
                    config.channelType = json.optString("channel_type");
                    config.channelImage = json.optString("channel_image");
                    break;
                case 2:
                    config.setAdsDocId(json.optString("docid"));
                    break;
                // Falls through into default, which only breaks.
                case 3:
                    config.setPanoramaUrl(json.optString("panoramaUrl"));
                default:
                    break;
            }

            config.imageUrl = json.optString("img_url");
            if (!TextUtils.isEmpty(config.imageUrl)) {
                // Only spaces are encoded: "a b.jpg" becomes "a%20b.jpg", and other characters
                // pass through unchanged.
                config.imageUrl = config.imageUrl.replace(" ", "%20");
            }

            // Passing null as the fallback keeps adsFrom null when absent, whereas the plain
            // optString calls give an empty string.
            config.adsFrom = json.optString("adsfrom", null);

            config.displayType = json.optInt("displayType", 0);
            config.displayProbability = json.optDouble("displayProbability", 0);
            // An absent "externalApp" counts as true and is stored as 1.
            config.externalApp = json.optBoolean("externalApp", true) ? 1 : 0;
            config.template = json.optInt("template", 6);
            config.showShare = json.optInt("show_share", 1);

            // splashDuration is read only for these two templates; otherwise it stays 0. For
            // example, template 16 without "splash_duration" gets 5000.
            if (config.template == 16 || config.template == 36) {
                config.splashDuration = json.optInt("splash_duration", 5000);
            }
            config.fullScreen = json.optInt("full_screen", 0);
            config.webViewType = json.optInt("webview_type", 0);
            // Null when "sticky_data" is absent, matching adsFrom's handling.
            config.stickyData = json.optString("sticky_data", null);

            config.videoUrl = json.optString("videoUrl");
            config.adMessage = json.optString("adMessage");

            config.noFlag = json.optInt("no_flag", 0);

            config.screenType = json.optInt("screen_type", 0);

            config.deepLinkUrl = json.optString("deepLinkUrl");

        } catch (Exception e) {
            // Only the trace and a log line are produced; the caller cannot tell a failed parse
            // from a complete one except by checking the fields.
            e.printStackTrace();
            LogUtils.e2(TAG, "Parse SplashScreenConfig failed.");
        }

        return config;
    }

    /**
     * Both bounds are required and stored as epoch milliseconds. Each string is tried first as a
     * date-time, then as a date only.
     */
    private void parseTimeRange(JSONObject rootObject) {
        Date time;
        String start = JsonHelper.getJsonString(rootObject, "start_time");
        if (!TextUtils.isEmpty(start)) {
            Date tmpTime = TimeFormatter.parseDateTime(start);
            // Falls back to a date-only parse. If that also returns null, time is null and getTime
            // throws a NullPointerException, which parse's catch absorbs.
            if (tmpTime == null) {
                tmpTime = TimeFormatter.parseDate(start);
            }
            time = tmpTime;
        } else {
            throw new IllegalArgumentException("start_time is missing.");
        }
        this.startTime = time.getTime();

        String end = JsonHelper.getJsonString(rootObject, "end_time");
        Date tmpEndTime;
        if (!TextUtils.isEmpty(end)) {
            tmpEndTime = TimeFormatter.parseDateTime(end);
            if (null == tmpEndTime) {
                // date only: the range ends at the last second of that day
                Date tTimeEnd = TimeFormatter.parseDate(end);
                // Calendar.getInstance uses the device's default time zone, so the end-of-day time
                // is local to the device.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(tTimeEnd);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                tmpEndTime = calendar.getTime();
            }
            time = tmpEndTime;
        } else {
            throw new IllegalArgumentException("end_time is missing.");
        }
        this.endTime = time.getTime();
    }

    /**
     * Compares aid only, so two configs with the same aid are equal even if their times or URLs
     * differ.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof SplashScreenConfig)) {
            return false;
        }

        SplashScreenConfig castOther = (SplashScreenConfig) other;
        return (this.aid == castOther.getAid());
    }

    @Override
    public String toString() {
        JSONObject object = toConfigJson();
        // Produces the JSON text of toConfigJson, not a field-by-field dump.
        return !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Writes a subset of fields with start_time and end_time as epoch milliseconds, and the
     * monitor URLs from the AdView arrays, not the JSON strings. org.json drops a key put with a
     * null value, so null strings such as adsFrom are omitted. Exceptions are printed and the
     * partly filled object returned.
     */
    public JSONObject toConfigJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("aid", aid);
            jsonData.put("start_time", startTime);
            jsonData.put("end_time", endTime);
            jsonData.put("max", max);
            jsonData.put("duration", duration);
            jsonData.put("report", report);
            jsonData.put("type", type);
            jsonData.put("tid", tid);
            jsonData.put("eid", eid);
            jsonData.put("ex", extra);
            jsonData.put("viewMonitorUrls", toJsonArray(super.viewMonitorUrls));
            jsonData.put("clickMonitorUrls", toJsonArray(super.clickMonitorUrls));

            jsonData.put("click_url", clickUrl);
            jsonData.put("channel_id", channelId);
            jsonData.put("channel_name", channelName);
            jsonData.put("channel_type", channelType);
            jsonData.put("channel_image", channelImage);
            jsonData.put("docid", getAdsDocId());

            jsonData.put("image_url", imageUrl);
            jsonData.put("local_image_path", localImagePath);

            jsonData.put("adsfrom", adsFrom);

            jsonData.put("dspname", dspName);

            jsonData.put("displayType", displayType);
            jsonData.put("displayProbability", displayProbability);

            jsonData.put("externalApp", externalApp);
            jsonData.put("full_screen", fullScreen);
            jsonData.put("splash_duration", splashDuration);
            jsonData.put("template", template);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * A null array yields an empty JSONArray rather than null, so toConfigJson always writes both
     * monitor URL keys.
     */
    public JSONArray toJsonArray(String[] array) {
        JSONArray jsonDataArray = new JSONArray();
        if (array != null) {
            for (String value : array) {
                jsonDataArray.put(value);
            }
        }

        return jsonDataArray;
    }
}

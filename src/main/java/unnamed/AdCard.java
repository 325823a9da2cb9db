/*
 * Holds one ad of the fixed template 27, built either from its full constructor or from a JSON ad
 * object by fromBlossomJson, which fills the fields and derives the start and end times through
 * parseTimeRange. The AdView getters it overrides expose these fields, often under other names, so
 * the field a getter reads is the one to trust. Parsing is all-or-nothing: a failure while reading
 * the JSON gives null rather than a half-filled card. Times are stored as epoch milliseconds.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad card parsed from a JSON ad object by fromBlossomJson with a fixed template id of 27. Several
 * overridden getters return fields whose names differ from the getter name (getDspName returns
 * appUrl, getRank returns duration). Keep these pairings when renaming, because callers read each
 * value through the getter name.
 */
@NBSInstrumented
public class AdCard extends AdView implements Serializable {
    /**
     * Boxed so it can be null; fromBlossomJson never sets it, so a parsed card starts with a null
     * id.
     */
    private Long id;

    // advertisement id.
    private long aid;

    private String eid;

    private String tid;

    // 广告来源
    private String adsFrom;

    // Extra info.
    private String ex;

    // Click Monitor URLs 的 JSON 字符串
    private String clickMonitorUrls2;

    // View Monitor URLs 的 JSON 字符串
    private String viewMonitorUrls2;

    /**
     * Read through getDspName; fromBlossomJson does not fill it and there is no setter, so only
     * the full constructor gives it a value.
     */
    private String appUrl;

    /**
     * Returned by getAdsCampaignId; like appUrl, it has no setter and fromBlossomJson leaves it
     * null.
     */
    private String deeplink;

    // 模板id
    private int templateId;

    /**
     * sourceType, priority2, showMode and style are not read from JSON by fromBlossomJson, so a
     * parsed card has 0 in each; they are exposed as getExternalApp, getShowShare, getPlaySound
     * and getAdsStyle, and only style has a setter.
     */
    private int sourceType;

    private int priority2;

    private int showMode;

    private int style;
    // 展示时长
    private int duration;
    //image
    private String channelFormat;
    //avatar url
    private String openUrl;
    // 点击类型：0 链接、1 频道、2 文档
    private int type;
    // 点击链接
    private String clickUrl;
    // 频道id
    private String channelId;
    // 频道name
    private String channelName;
    // 频道type
    private String channelType;
    // 频道image
    private String channelImage;
    // docid
    private String docId;

    // 是否自动轮播
    private int isRotation;
    // 广告源id
    private String fromId;

    // image_urls 原始字符串
    private String imageUrlsRaw;

    // 是否可以放大
    private int isEnlarge;

    // 广告开始时间
    private long startTime2;

    // 广告过期时间
    private long endTime;

    // 广告展示时间
    private long displayTime;


	/**
	 * fromBlossomJson starts from this constructor, so every field it does not assign keeps its
	 * Java default of null or 0.
	 */
	public AdCard(){

	}

	/**
	 * Assigns every field by position in declaration order, with no checks. Many neighbouring
	 * parameters share a type, so swapped arguments compile without error and land in the wrong
	 * field.
	 */
	public AdCard(Long id, long aid, String eid, String tid,String adsFrom, String ex,
			String clickMonitorUrls2, String viewMonitorUrls2, String appUrl,
			String deeplink, int templateId, int sourceType, int priority2,
			int showMode, int style, int duration, String channelFormat,
			String openUrl, int type, String clickUrl, String channelId,
			String channelName, String channelType, String channelImage,
			String docId,int isRotation, String fromId, String imageUrlsRaw,
			int isEnlarge, long startTime2, long endTime, long displayTime) {
		super();
		this.id = id;
		this.aid = aid;
		this.eid = eid;
		this.tid = tid;
		this.adsFrom=adsFrom;
		this.ex = ex;
		this.clickMonitorUrls2 = clickMonitorUrls2;
		this.viewMonitorUrls2 = viewMonitorUrls2;
		this.appUrl = appUrl;
		this.deeplink = deeplink;
		this.templateId = templateId;
		this.sourceType = sourceType;
		this.priority2 = priority2;
		this.showMode = showMode;
		this.style = style;
		this.duration = duration;
		this.channelFormat = channelFormat;
		this.openUrl = openUrl;
		this.type = type;
		this.clickUrl = clickUrl;
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelType = channelType;
		this.channelImage = channelImage;
		this.docId = docId;
		this.isRotation = isRotation;
		this.fromId = fromId;
		this.imageUrlsRaw = imageUrlsRaw;
		this.isEnlarge = isEnlarge;
		this.startTime2 = startTime2;
		this.endTime = endTime;
		this.displayTime = displayTime;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public long getAid() {
		return aid;
	}

	@Override
	public void setAid(long aid) {
		this.aid = aid;
	}

	@Override
	public String getEid() {
		return eid;
	}

	@Override
	public String getTid() {
		return tid;
	}
	@Override
	public String getAdsFrom(){
		return adsFrom;
	}
	@Override
	public void setAdsFrom(String adsFrom){
		this.adsFrom=adsFrom;
	}

	@Override
	public String getEx() {
		return ex;
	}

	@Override
	public String getClickMonitorUrlsJson() {
		return clickMonitorUrls2;
	}

	@Override
	public String getViewMonitorUrlsJson() {
		return viewMonitorUrls2;
	}

	@Override
	public String getDspName() {
		return appUrl;
	}

	@Override
	public String getAdsCampaignId() {
		return deeplink;
	}

	/**
	 * fromBlossomJson always writes 27 here, whatever the JSON holds; setTemplate can change it
	 * later.
	 */
	@Override
	public int getTemplate() {
		return templateId;
	}

	@Override
	public void setTemplate(int templateId) {
		this.templateId = templateId;
	}

	@Override
	public int getExternalApp() {
		return sourceType;
	}

	@Override
	public int getShowShare() {
		return priority2;
	}

	@Override
	public int getPlaySound() {
		return showMode;
	}

	@Override
	public int getAdsStyle() {
		return style;
	}

	@Override
	public void setAdsStyle(int style) {
		this.style = style;
	}

	@Override
	public int getRank() {
		return duration;
	}

	/**
	 * getImage and setImage both work on channelFormat, and getAvatarUrl and setAvatarUrl on
	 * openUrl, so each pair round-trips even though the names differ.
	 */
	@Override
	public String getImage() {
		return channelFormat;
	}

	@Override
	public void setImage(String channelFormat) {
		this.channelFormat = channelFormat;
	}

	@Override
	public String getAvatarUrl() {
		return openUrl;
	}

	@Override
	public void setAvatarUrl(String openUrl) {
		this.openUrl = openUrl;
	}

	/**
	 * Holds the JSON type, or -1 when it is absent; fromBlossomJson uses it to choose which click
	 * target fields to read.
	 */
	@Override
	public int getClickType() {
		return type;
	}

	@Override
	public void setClickType(int type) {
		this.type = type;
	}

	@Override
	public String getUrl() {
		return clickUrl;
	}

	@Override
	public void setUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	@Override
	public String getAdsChannelId() {
		return channelId;
	}

	@Override
	public void setAdsChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String getAdsChannelName() {
		return channelName;
	}

	@Override
	public void setAdsChannelName(String channelName) {
		this.channelName = channelName;
	}

	@Override
	public String getAdsChannelType() {
		return channelType;
	}

	@Override
	public void setAdsChannelType(String channelType) {
		this.channelType = channelType;
	}

	@Override
	public String getAdsChannelImage() {
		return channelImage;
	}

	@Override
	public void setAdsChannelImage(String channelImage) {
		this.channelImage = channelImage;
	}

	@Override
	public String getAdsDocId() {
		return docId;
	}

	@Override
	public void setAdsDocId(String docId) {
		this.docId = docId;
	}
	/**
	 * fromBlossomJson sets 1 here when is_rotation is missing from the JSON.
	 */
	public int getIsRotation() {
		return isRotation;
	}

	public String getFromId() {
		return fromId;
	}

	/**
	 * Text of the image_urls value as optString gives it, kept beside the parsed imageUrls list;
	 * an empty string when the key is absent.
	 */
	public String getImageUrlsRaw() {
		return imageUrlsRaw;
	}

	/**
	 * fromBlossomJson sets 1 here when is_enlarge is missing from the JSON.
	 */
	public int getIsEnlarge() {
		return isEnlarge;
	}

	/**
	 * startTime2 has no setter, so it changes only through parseTimeRange or the constructor.
	 */
	@Override
	public long getStartTime() {
		return startTime2;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * fromBlossomJson does not set displayTime, so a parsed card reports 0 until setDisplayTime is
	 * called.
	 */
	public long getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(long displayTime) {
		this.displayTime = displayTime;
	}

    /**
     * Builds a card from one ad object. Any exception, including the IllegalArgumentException from
     * parseTimeRange, is caught and gives null, so a card filled only up to the failing step (for
     * example without its times when start_time is missing) is never returned.
     */
    public static AdCard fromBlossomJson(JSONObject adObj) {
        AdCard data = null;
        try {
            data = new AdCard();
			// Unlike the other string keys, a missing adsfrom gives null; the single-argument
			// optString calls give an empty string.
			data.adsFrom = adObj.optString("adsfrom",null);
			// A missing aid becomes -1.
			data.aid = adObj.optLong("aid",-1);
			data.tid = adObj.optString("tid");
			data.eid = adObj.optString("eid");
            data.parseTimeRange(adObj);
            data.ex = adObj.optString("ex");
            // A missing type becomes -1, which matches no case in the switch below, so no click
            // target fields are read.
            data.type = adObj.optInt("type",-1);
            data.duration = adObj.optInt("duration", 5000);
            // viewMonitorUrls is an AdView field; the same array is also kept as JSON text in
            // viewMonitorUrls2 for getViewMonitorUrlsJson.
            data.viewMonitorUrls = AdView.getStringArray(adObj, "viewMonitorUrls", true);
            // optJSONArray returns null when the key is absent or not an array. In that case
            // the matching monitor JSON string is left null and parsing continues.
            JSONArray monitorUrls = adObj.optJSONArray("viewMonitorUrls");
            // instanceof is false for null, so this test is the null check; the click monitor URLs
            // below follow the same pattern.
            data.viewMonitorUrls2 = monitorUrls instanceof JSONArray ? NBSJSONArrayInstrumentation.toString( monitorUrls ) :null;
            data.clickMonitorUrls = AdView.getStringArray(adObj, "clickMonitorUrls", true);
            monitorUrls = adObj.optJSONArray("clickMonitorUrls");
            data.clickMonitorUrls2 = monitorUrls instanceof JSONArray ? NBSJSONArrayInstrumentation.toString( monitorUrls ) :null;
            data.isRotation = adObj.optInt("is_rotation", 1);
            data.isEnlarge = adObj.optInt("is_enlarge", 1);
            data.imageUrls = AdView.getStringArray(adObj, "image_urls", false);
            data.imageUrlsRaw = adObj.optString("image_urls");
            // The template is fixed here; no template key from the JSON is read.
            data.templateId = 27;// 新樱花广告
            data.fromId = adObj.optString("fromId");
            // 按点击类型解析
            switch (data.type) {
            // Only a non-empty click_url goes through expandMacro; a missing key leaves the URL as
            // an empty string.
            case 0:
                data.setUrl(adObj.optString("click_url"));
                if (!TextUtils.isEmpty(data.getUrl())) {
                    data.setUrl(expandMacro(data.getUrl()));
                }
                break;
            // Channel fields are read only for type 1, so for every other type they stay null.
            case 1:
				data.channelId = adObj.optString("channel_id");
				data.channelName = adObj.optString("channel_name");
				data.channelType = adObj.optString("channel_type");
				data.channelImage = adObj.optString("channel_image");
                break;
            // setAdsDocId writes docId, so getAdsDocId returns this value.
            case 2:
                data.setAdsDocId(adObj.optString("docid"));
                break;
            }
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    /**
     * start_time is read first, so a missing start throws before end_time is looked at. Each
     * string is tried with DateFormatter.parseDate and, when that gives null, with
     * parseDateFallback.
     */
    private void parseTimeRange(JSONObject adObj) {
        String lastVisitAtString = JsonHelper.getJsonString(adObj, "start_time");
        if (TextUtils.isEmpty(lastVisitAtString)) {
            throw new IllegalArgumentException("start_time is missing.");
        } else {
            // A start accepted only by the fallback keeps its parsed time of day, unlike the end
            // time below. If the fallback also gives null, the getTime or setTime call that
            // follows throws NullPointerException, which fromBlossomJson turns into a null result.
            Date startTime = DateFormatter.parseDate(lastVisitAtString);
            if (startTime == null) {
                startTime = DateFormatter.parseDateFallback(lastVisitAtString);
            }
            startTime2 = startTime.getTime();
        }

        lastVisitAtString = JsonHelper.getJsonString(adObj, "end_time");
        if (TextUtils.isEmpty(lastVisitAtString)) {
            throw new IllegalArgumentException("end_time is missing.");
        } else {

            Date endTime = DateFormatter.parseDate(lastVisitAtString);
            if (endTime == null) {
                // 只有日期时，取当天的 23:59:59
                endTime = DateFormatter.parseDateFallback(lastVisitAtString);
                // Uses the device's default time zone; MILLISECOND is not set, so the result keeps
                // the milliseconds of the parsed Date.
                Calendar dayWithLastHours = Calendar.getInstance();
                dayWithLastHours.setTime(endTime);
                dayWithLastHours.set(Calendar.HOUR_OF_DAY, 23);
                dayWithLastHours.set(Calendar.MINUTE, 59);
                dayWithLastHours.set(Calendar.SECOND, 59);
                endTime = dayWithLastHours.getTime();
            }
            this.endTime = endTime.getTime();
        }
    }

}

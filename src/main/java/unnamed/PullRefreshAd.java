/*
 * Holds one pull-to-refresh ad of the fixed template 18, built from JSON by fromPullRefreshJson,
 * partly duplicated by copy, and compared with or refreshed from a newer fetch through isSameAs
 * and updateFrom. fromPullRefreshJson reads the time range first, then the identifiers, monitor
 * URLs, image URLs and fromId list, and turns that list into the bracketed text joinIds builds.
 * Unlike AdCard, a parse failure is only printed, and the object filled so far is still returned.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull-to-refresh ad parsed by fromPullRefreshJson with the fixed template id 18. As in AdCard,
 * many getters and setters read or write fields with other names (getClickMonitorUrlsJson returns
 * title, getUrl uses channelId, getAdsDocId uses imageUrl). Keep each getter and setter pair on the
 * same field.
 */
@NBSInstrumented
public class PullRefreshAd extends AdView {
    /**
     * Boxed and never set by fromPullRefreshJson or copy, so parsed and copied ads start with a
     * null id.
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
    private String title;

    // View Monitor URLs 的 JSON 字符串
    private String viewMonitorUrls3;

    /**
     * description and subtitle2 are read through getDspName and getAdsCampaignId; nothing here
     * sets them except the full constructor.
     */
    private String description;

    private String subtitle2;

    // 模板id
    private int templateId;

    /**
     * sourceType, priority3, showMode and style are likewise set only by the constructor, or for
     * style also by setAdsStyle.
     */
    private int sourceType;

    private int priority3;

    private int showMode;

    private int style;
    //广告展示时间
    private int showTime;
    //image
    private String openUrl;
    //avatar url
    private String clickUrl;

    // 点击类型
    private int type;
    /**
     * Backs getUrl and setUrl, not getAdsChannelId, which uses channelName; each channel getter
     * and setter works on the next field down, ending with getAdsDocId on imageUrl.
     */
    private String channelId;
    private String channelName;
    private String channelType;
    private String channelImage;
    private String docId;

    /**
     * Not filled by fromPullRefreshJson; image URLs from the JSON go to the inherited imageUrls
     * list instead.
     */
    private String imageUrl;

    /**
     * Stays null when the fromId key is missing, is not an array or is empty; copy hands the same
     * list object to the new ad instead of duplicating it.
     */
    public ArrayList<String> fromIdList;

    /**
     * Set by fromPullRefreshJson whenever parsing gets that far: "[]" when fromIdList is null,
     * otherwise the ids joined by commas inside brackets.
     */
    public String fromIdString;

    // 广告开始时间
    private long startTime3;

    // 广告过期时间
    private long endTime;

    // 广告展示时间
    private long displayTime;
    // 额外信息
    private String extraInfo2;

    /**
     * Read from the adType key, 0 when it is absent; copy and updateFrom both carry it over.
     */
    private int adType;

    /**
     * fromPullRefreshJson and copy both start here, so any field they do not assign keeps its Java
     * default.
     */
    public PullRefreshAd() {

    }

    /**
     * Assigns all thirty parameters by position with no checks; fromIdList and fromIdString are
     * not parameters and stay null.
     */
    public PullRefreshAd(Long id, long aid, String eid, String tid,
                         String adsFrom, String ex, String title, String viewMonitorUrls3,
                         String description, String subtitle2, int templateId, int sourceType,
                         int priority3, int showMode, int style, int showTime,
                         String openUrl, String clickUrl, int type, String channelId,
                         String channelName, String channelType, String channelImage,
                         String docId, String imageUrl, long startTime3, long endTime,
                         long displayTime, String extraInfo2, int adType) {
        super();
        this.id = id;
        this.aid = aid;
        this.eid = eid;
        this.tid = tid;
        this.adsFrom = adsFrom;
        this.ex = ex;
        this.title = title;
        this.viewMonitorUrls3 = viewMonitorUrls3;
        this.description = description;
        this.subtitle2 = subtitle2;
        this.templateId = templateId;
        this.sourceType = sourceType;
        this.priority3 = priority3;
        this.showMode = showMode;
        this.style = style;
        this.showTime = showTime;
        this.openUrl = openUrl;
        this.clickUrl = clickUrl;
        this.type = type;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelType = channelType;
        this.channelImage = channelImage;
        this.docId = docId;
        this.imageUrl = imageUrl;
        this.startTime3 = startTime3;
        this.endTime = endTime;
        this.displayTime = displayTime;
        this.extraInfo2 = extraInfo2;
        this.adType = adType;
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
    public String getAdsFrom() {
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
        return title;
    }

    @Override
    public String getViewMonitorUrlsJson() {
        return viewMonitorUrls3;
    }

    @Override
    public String getDspName() {
        return description;
    }


    @Override
    public String getAdsCampaignId() {
        return subtitle2;
    }

    @Override
    public int getTemplate() {
        return templateId;
    }

    @Override
    public void setTemplate(int tempateId) {
        this.templateId = tempateId;
    }

    @Override
    public int getExternalApp() {
        return sourceType;
    }

    @Override
    public int getShowShare() {
        return priority3;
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
        return showTime;
    }

    /**
     * openUrl backs the image; isSameAs compares ads by this value and copy carries it over.
     */
    @Override
    public String getImage() {
        return openUrl;
    }

    @Override
    public void setImage(String image){openUrl = image;}

    @Override
    public String getAvatarUrl() {
        return clickUrl;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        this.clickUrl = avatarUrl;
    }

    @Override
    public int getClickType() {
        return type;
    }

    @Override
    public void setClickType(int type){
        this.type = type;
    }

    @Override
    public String getUrl() {
        return channelId;
    }

    @Override
    public void setUrl(String url) {
        this.channelId = url;
    }

    @Override
    public String getAdsChannelId() {
        return channelName;
    }

    @Override
    public void setAdsChannelId(String channelId) {
        this.channelName = channelId;
    }

    @Override
    public String getAdsChannelName() {
        return channelType;
    }

    @Override
    public void setAdsChannelName(String channelName) {
        this.channelType = channelName;
    }

    @Override
    public String getAdsChannelType() {
        return channelImage;
    }

    @Override
    public void setAdsChannelType(String channelType) {
        this.channelImage = channelType;
    }

    @Override
    public String getAdsChannelImage() {
        return docId;
    }

    @Override
    public void setAdsChannelImage(String channelImage) {
        this.docId = channelImage;
    }

    @Override
    public String getAdsDocId() {
        return imageUrl;
    }

    @Override
    public void setAdsDocId(String docId) {
        this.imageUrl = docId;
    }

    /**
     * No setter exists; startTime3 changes only through parseTimeRange, the constructor, copy or
     * updateFrom.
     */
    @Override
    public long getStartTime() {
        return startTime3;
    }

    /**
     * The expiry getter and setter work on endTime, which parseTimeRange fills and isSameAs
     * compares.
     */
    @Override
    public long getExpireTime() {
        return endTime;
    }

    @Override
    public void setExpireTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * displayTime is never set from JSON, copy or updateFrom, only by the constructor or this
     * setter, yet isSameAs requires it to match.
     */
    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * extraInfo2 is not read from JSON here; updateFrom replaces it only with a non-empty value.
     */
    public String getExtraInfo() {
        return extraInfo2;
    }

    public void setExtraInfo(String extraInfo) {
        extraInfo2 = extraInfo;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * The result is never null: data is created before anything can throw, and the catch only
     * prints the stack trace, so the object comes back as filled up to the failing step.
     */
    public static PullRefreshAd fromPullRefreshJson(JSONObject adObj) {
        PullRefreshAd data = null;
        try {
            data = new PullRefreshAd();
            // Times come first, so a missing or empty start_time or end_time leaves templateId at
            // 0 and every later field unset.
            parseTimeRange(data, adObj);
            data.templateId = 18;
            // -1 is passed as the fallback for a missing aid.
            data.aid = JsonHelper.getJsonLong(adObj, "aid", -1L);
            // Unlike AdCard, a missing adsfrom gives an empty string here, not null.
            data.adsFrom=adObj.optString("adsfrom");
            data.adType=adObj.optInt("adType");
            data.ex=adObj.optString("ex");
            data.eid=adObj.optString("eid");
            data.tid=adObj.optString("tid");
            // A missing showTime becomes 3000; getRank returns this value.
            data.showTime = adObj.optInt("showTime", 3000);
            data.viewMonitorUrls=AdView.getStringArray(adObj, "viewMonitorUrls",true);
            JSONArray viewMonitorArray = adObj.optJSONArray("viewMonitorUrls");
            // viewMonitorUrls3 stays null when the key is absent, as in AdCard.
            if(viewMonitorArray != null){
                data.viewMonitorUrls3 = viewMonitorArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString( viewMonitorArray ) :viewMonitorArray.toString();
            }
            // image_urls is parsed only when the key is present, so imageUrls otherwise keeps its
            // inherited value.
            if(adObj.has("image_urls")) {
                data.imageUrls = AdView.getStringArray(adObj, "image_urls", false);
            }

            // Every element is added in order, including empty strings, so the list length always
            // equals the array length.
            JSONArray fromIdArray = adObj.optJSONArray("fromId");
            if(fromIdArray != null && fromIdArray.length() > 0){
                data.fromIdList = new ArrayList<>();
                int length = fromIdArray.length();
                for(int i=0;i<length;i++){
                    String fromId = fromIdArray.getString(i);
                    if(TextUtils.isEmpty(fromId)){}
                    data.fromIdList.add(fromId);
                }
            }
                // Runs even when fromIdList is null, giving "[]"; for the ids a and b it gives
                // "[a,b]", with no quotes.
                data.fromIdString = joinIds(data.fromIdList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds "[" plus the ids joined by "," plus "]", with no quoting or escaping; a null or empty
     * list gives "[]", one id x gives "[x]", and a null element is written as null. The loop stops
     * one short of the end so the last id is appended without a trailing comma.
     */
    public static String joinIds(List<String> fromIdList) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if(fromIdList != null && fromIdList.size() > 0){
            for(int i=0; i<fromIdList.size()-1; i++){
                builder.append(fromIdList.get(i)).append(",");
            }
            builder.append(fromIdList.get(fromIdList.size() - 1));
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Copies only the listed fields; id, title, description, click and channel fields,
     * displayTime, extraInfo2 and imageUrls keep their defaults, and a null src gives an empty ad
     * rather than null. viewMonitorUrls and fromIdList are shared with src, not duplicated, so
     * changes to a list's contents show in both ads.
     */
    public static PullRefreshAd copy(PullRefreshAd src) {
        PullRefreshAd data = new PullRefreshAd();
        if (src != null) {
            data.aid = src.aid;
            data.eid = src.eid;
            data.tid = src.tid;
            data.adsFrom = src.adsFrom;
            data.endTime = src.endTime;
            data.showTime = src.showTime;
            data.templateId = src.templateId;
            data.ex = src.ex;
            data.viewMonitorUrls = src.viewMonitorUrls;
            data.viewMonitorUrls3 = src.viewMonitorUrls3;
            data.adType = src.adType;
            data.startTime3 = src.startTime3;
            data.openUrl = src.openUrl;
            data.clickUrl = src.clickUrl;
            data.fromIdString = src.fromIdString;
            data.fromIdList = src.fromIdList;
        }
        return data;
    }

    /**
     * Stores startTime3 and endTime as epoch milliseconds. A missing or empty value throws
     * IllegalArgumentException, which fromPullRefreshJson catches.
     */
    private static void parseTimeRange(PullRefreshAd data, JSONObject adObj) {
        String lastVisitAtString = JsonHelper.getJsonString(adObj, "start_time");
        if (TextUtils.isEmpty(lastVisitAtString)) {
            throw new IllegalArgumentException("start_time is missing.");
        } else {
            Date startTime = DateFormatter.parseDate(lastVisitAtString);
            // A start string that only the fallback parser accepts is moved to 00:00:00 of its day
            // in the default time zone, so the ad is active from the start of that day.
            if (startTime == null) {
                //填补时间的秒、分、时分问题
                startTime = DateFormatter.parseDateFallback(lastVisitAtString);
                Calendar dayWithLastHours = Calendar.getInstance();
                dayWithLastHours.setTime(startTime);
                dayWithLastHours.set(Calendar.HOUR_OF_DAY, 0);
                dayWithLastHours.set(Calendar.MINUTE, 0);
                dayWithLastHours.set(Calendar.SECOND, 0);
                startTime = dayWithLastHours.getTime();
            }
            data.startTime3 = startTime.getTime();
        }

        lastVisitAtString = JsonHelper.getJsonString(adObj, "end_time");
        if (TextUtils.isEmpty(lastVisitAtString)) {
            throw new IllegalArgumentException("end_time is missing.");
        } else {

            Date endTime = DateFormatter.parseDate(lastVisitAtString);
            if (endTime == null) {
                // 只有日期时，取当天的 23:59:59
                endTime = DateFormatter.parseDateFallback(lastVisitAtString);
                // Uses the default time zone, as for the start; MILLISECOND is not reset. With
                // date-only strings for both ends, the ad runs from 00:00:00 of the first day to
                // 23:59:59 of the last.
                Calendar dayWithLastHours = Calendar.getInstance();
                dayWithLastHours.setTime(endTime);
                dayWithLastHours.set(Calendar.HOUR_OF_DAY, 23);
                dayWithLastHours.set(Calendar.MINUTE, 59);
                dayWithLastHours.set(Calendar.SECOND, 59);
                endTime = dayWithLastHours.getTime();
            }
            data.endTime = endTime.getTime();
        }
    }

    /**
     * 判断新获取的广告是否与之前展示过的广告为同一个广告
     */
    public boolean isSameAs(PullRefreshAd pull) {
        if (pull == null) {
            return false;
        }
        // Compares aid, image (openUrl), displayTime, both times and the view monitor JSON;
        // clickUrl, showTime, adType and extraInfo2 are not compared, so ads that differ only in
        // these count as the same. TextUtils.equals treats two nulls as equal.
        return (this.getAid() == pull.getAid())
                && TextUtils.equals(getImage(), pull.getImage())
                && this.displayTime == pull.getDisplayTime()
                && this.startTime3 == pull.getStartTime()
                && this.endTime == pull.getExpireTime()
                && TextUtils.equals(viewMonitorUrls3, pull.getViewMonitorUrlsJson());
    }

    /**
     * 用新获取的广告更新时间范围、额外信息、曝光链接和广告类型
     */
    public void updateFrom(PullRefreshAd pull) {
        // pull must not be null, since its fields are read directly. aid, openUrl and displayTime
        // are left as they are; an empty or null extraInfo2 in pull keeps the current value, while
        // viewMonitorUrls3 is copied even when null.
        this.startTime3 = pull.startTime3;
        this.endTime = pull.endTime;
        if (!TextUtils.isEmpty(pull.extraInfo2)) {
            this.extraInfo2 = pull.extraInfo2;
        }
        this.viewMonitorUrls3 = pull.viewMonitorUrls3;
        this.adType = pull.adType;
    }
}

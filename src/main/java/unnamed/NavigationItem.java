/*
 * Describes one navigation entry parsed from JSON. fromJson accepts an entry only when its
 * "template" string exactly matches an enum label. It then fills the shared display fields and
 * picks, by template, where interestId and any extra fields come from. toChannel turns
 * channel-template entries into a ChannelInfo2 and returns null for every other template. The
 * transient fields are left out of Java serialization.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 第二屏导航栏和微观拉新导航栏的item
 */

public class NavigationItem implements Serializable {

    private static final String VERTICAL_STR = "vertical";
    private static final String NAVIGATION_LEVEL1_STR = "navigation_level1";
    private static final String NAVIGATION_LEVEL2_STR = "navigation_level2";
    private static final String CHANNEL_STR = "channel";
    private static final String DOC_STR = "docid";
    private static final String DIVIDER_STR = "divider";

    /**
     * 模板类型
     *
     */
    public enum TemplateType {
        VERTICAL(VERTICAL_STR),
        NAVI_LEVEL1(NAVIGATION_LEVEL1_STR),
        NAVI_LEVEL2(NAVIGATION_LEVEL2_STR),
        CHANNEL(CHANNEL_STR),
        DOC(DOC_STR),
        DIVIDER(DIVIDER_STR),
        URL("url");

        private final String label;

        private TemplateType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }

        /**
         * Matching is exact and case-sensitive. A null or unknown label returns null, which makes
         * fromJson drop the entry.
         */
        public static TemplateType fromValue(String value) {
            if (value == null) {
                return null;
            }
            for (TemplateType type : TemplateType.values()) {
                if (type.label.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 模板类型
     */
    public TemplateType template;
    public String interestId; // 个性化id
    public String name;
    public String image;
    public String cover;
    public String summary;
    public String nameIndex = "";
    public String assistInfo = "";   // 视频类输出时长渲染，mp3类不填,也可在额外信息中用电台分类关键字方式传入
    public String landingTitle = null; // 落地页面标题，若无，则用name
    public boolean enabled = true;
    public String introduction = ""; // 频道介绍, 仅频道用
    public String url = ""; //普通出链
    public String score = null; // movie rating text; null when the movie has none
    public String impId = null;
    public String meta = null;
    public String pageId = null;
    public String itemId = null;
    public boolean needVerify = false;//需要过点渲染
    public int plusV = 0; //0表示不是蓝V，否则是蓝V

    /**
     * Java deserialization does not run these initializers for transient fields, so a deserialized
     * item holds 0, false and false here instead of -1, false and true.
     */
    public transient int cachedPosition = -1;
    public transient boolean loaded = false;
    public transient boolean visible = true;

    /**
     * 模板类型对应的短名称
     */
    public static String getTemplateName(TemplateType type) {
        String name;
        switch (type) {
            case VERTICAL:
                name = "vertical";
                break;
            case NAVI_LEVEL1:
                name = "navi_level1";
                break;
            case NAVI_LEVEL2:
                name = "navi_level2";
                break;
            case CHANNEL:
                name = "channel";
                break;
            case DOC:
                name = "doc";
                break;
            case URL:
                name = "url";
                break;
            case DIVIDER:
                name = "divider";
                break;
            default:
                name = null;
                break;
        }
        return name;
    }

    public static NavigationItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String template = json.optString("template");
        TemplateType type = TemplateType.fromValue(template);
        if (type == null) {
            return null;
        }

        NavigationItem navigationItem = new NavigationItem();

        navigationItem.name = json.optString("name");
        navigationItem.image = json.optString("image");
        navigationItem.cover = json.optString("cover");
        navigationItem.assistInfo = json.optString("assist_info");
        // optString gives an empty string when the key is absent, and the fallback below then
        // replaces it with name.
        navigationItem.landingTitle = json.optString("landing_title");
        navigationItem.summary = json.optString("summary");
        navigationItem.pageId = json.optString("pageId");
        navigationItem.itemId = json.optString("itemId");
        navigationItem.url = json.optString("url");
        // The null fallback keeps a missing score as null rather than an empty string.
        navigationItem.score = json.optString("score", null);
        navigationItem.plusV = json.optInt("plus_v", 0);

        if (TextUtils.isEmpty(navigationItem.landingTitle)) {
            navigationItem.landingTitle = navigationItem.name;
        }

        navigationItem.template = type;
        // The source of interestId depends on the template: the three vertical and level templates
        // read "interest_id", CHANNEL reads "from_id", DOC reads "docid" and URL reads "url".
        // DIVIDER reads none, so its interestId stays null.
        switch (navigationItem.template) {
            case VERTICAL:
                navigationItem.interestId = json.optString("interest_id");
                break;
            case NAVI_LEVEL1:
                navigationItem.interestId = json.optString("interest_id");
                navigationItem.nameIndex = json.optString("name_index");
                break;
            case NAVI_LEVEL2:
                navigationItem.interestId = json.optString("interest_id");
                navigationItem.nameIndex = json.optString("name_index");
                break;
            case CHANNEL:
                navigationItem.interestId = json.optString("from_id");
                navigationItem.introduction = json.optString("introduction");
                break;
            case DOC:
                navigationItem.interestId = json.optString("docid");
                break;
            case URL:
                navigationItem.interestId = json.optString("url");
                break;
            default:
                break;
        }

        // This overwrites the value read from "pageId" above, so only the lowercase key decides
        // pageId, and an absent key leaves an empty string.
        navigationItem.pageId = json.optString("pageid");
        navigationItem.meta = json.optString("meta");
        navigationItem.impId = json.optString("impid");
        navigationItem.needVerify = json.optBoolean("needVerify",false);

        return navigationItem;
    }

    /**
     * 将频道类item转为ChannelInfo
     */
    public ChannelInfo2 toChannel() {

        ChannelInfo2 ci = null;
        // Only CHANNEL entries are converted, so every other template returns null.
        if (TemplateType.CHANNEL == template) {
            ci = new ChannelInfo2();
            ci.channelId = interestId;
            ci.fromId = ci.channelId;
            // A fromId starting with "m", such as "m123", marks the channel as media. Otherwise
            // this method leaves type as constructed.
            if(!TextUtils.isEmpty(ci.fromId) && ci.fromId.startsWith("m")){
                ci.type = "media";
            }

            if (TextUtils.isEmpty(cover)) {
                ci.icon = null; // CHANNEL模板对于cover为空者，渲染无图模式
            } else {
                ci.icon = cover;
            }

            ci.name = name;
            ci.url = url;
            // description is set only from a non-empty summary, so an empty summary leaves the
            // constructed value in place.
            if(!TextUtils.isEmpty(summary)) {
                ci.description = summary;
            }
        }
        return ci;
    }
}

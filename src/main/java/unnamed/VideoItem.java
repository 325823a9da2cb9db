/*
 * Holds a video card's data and fills it from a JSON object. parseFields first lets NewsItem2
 * parse the shared fields, then reads the video keys with opt defaults, so missing keys give null,
 * 0 or false instead of errors. fromJson builds a fresh item through parseFields and rejects
 * results without a docId. The instance initializer sets dtype and type on every instance before
 * any parsing runs, and the small query methods derive state from the parsed fields.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video document (ctype "video"): the stream, its size and the tags shown under it.
 */
public class VideoItem extends NewsItem2 implements Serializable {

    public String videoId;
    public String videoUrl;
    public String videoImage;
    public String videoSource;
    public int videoType;
    public int viewType;
    public int duration;
    public int videoWidth;
    public int videoHeight;
    public int width;
    public int height;
    public int playType;
    public boolean fromList;
    public boolean localOnly;
    public boolean live;
    public String externalId;
    public String sourceDocId;
    public String sourcePage;
    public String switchSource;
    public String requestSource;
    public String actionSource;
    public String reportId;
    public ReportParams pushMeta;

    /**
     * Each list is null, not empty, when its JSON key is missing or is not an array, so readers
     * must check for null.
     */
    public ArrayList<String> tagNames;
    public ArrayList<String> tagIds;
    public ArrayList<String> tagTypes;
    public ArrayList<String> keywords;

    public String label;
    public String sourceIcon;
    public String sourceIconUrl;
    public int sourceVerifiedType;
    public int badgeType;
    public int authLevel;
    public boolean hideToggle;
    public String channelType;
    public String channelDescription;
    public String channelTag;
    public String wemediaId;
    public String wemediaFromId;
    public String wemediaName;
    public String wemediaType;
    public String wemediaSummary;

    {
        dtype = 21;
        // the feed's video card kind (CardListBuilder: 39, its layout by subType)
        type = 39;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.Video;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isPlayable() {
        return !TextUtils.isEmpty(videoUrl);
    }

    /**
     * Strictly taller than wide, so a square video or an unsized one (0 by 0) counts as not
     * vertical.
     */
    public boolean isVertical() {
        return videoHeight > videoWidth;
    }

    /**
     * Both sides must be positive. Checking this before isVertical separates an unknown size from
     * a landscape one.
     */
    public boolean hasVideoSize() {
        return videoWidth > 0 && videoHeight > 0;
    }

    public boolean isKuaishouVideo() {
        return "kuaishou".equalsIgnoreCase(videoSource);
    }

    @Override
    public boolean isValid() {
        // Only docId decides validity. A video without a URL is still valid and is caught by
        // isPlayable instead.
        return !TextUtils.isEmpty(docId);
    }

    /**
     * Converts each element with optString, so the list keeps the array's length and numbers
     * become text; for example ["a", 3] gives "a" and "3".
     */
    private static ArrayList<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Returns the same item it was given, typed as T so subclasses keep their own type. A null
     * json or item returns item untouched. NewsItem2.parseFields must run first, because videoId
     * falls back to the docId it sets when video_id is missing.
     */
    public static <T extends VideoItem> T parseFields(JSONObject json, T item) {
        if (json == null || item == null) {
            return item;
        }
        NewsItem2.parseFields(json, item);
        item.videoId = json.optString("video_id", item.docId);
        item.videoUrl = json.optString("video_url", null);
        item.videoImage = json.optString("video_image", null);
        item.videoSource = json.optString("video_source", null);
        item.videoType = json.optInt("video_type", 0);
        // 2 opens the immersive video page: viewType from the card, playType from its play button
        item.viewType = json.optInt("viewType", 0);
        item.playType = json.optInt("playType", 0);
        item.duration = json.optInt("duration", 0);
        item.videoWidth = json.optInt("video_width", 0);
        item.videoHeight = json.optInt("video_height", 0);
        // width and height start equal to the video size. For example, video_width 720 and
        // video_height 1280 give width 720 and height 1280, and isVertical becomes true.
        item.width = item.videoWidth;
        item.height = item.videoHeight;
        item.live = json.optBoolean("is_live", false);
        item.externalId = json.optString("external_id", null);
        item.label = json.optString("label", null);
        item.sourceIcon = json.optString("source_icon", null);
        // sourceIconUrl copies sourceIcon at parse time; the two fields are not linked afterwards.
        item.sourceIconUrl = item.sourceIcon;
        item.wemediaId = json.optString("wemedia_id", null);
        item.wemediaName = json.optString("wemedia_name", null);
        item.tagNames = strings(json.optJSONArray("tag_names"));
        item.tagIds = strings(json.optJSONArray("tag_ids"));
        item.tagTypes = strings(json.optJSONArray("tag_types"));
        item.keywords = strings(json.optJSONArray("keywords"));
        return item;
    }

    /**
     * Returns null for null json or when parsing leaves docId null, so callers get either an item
     * or nothing. An empty docId passes this check but fails isValid.
     */
    public static VideoItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoItem item = parseFields(json, new VideoItem());
        return item.docId == null ? null : item;
    }
}

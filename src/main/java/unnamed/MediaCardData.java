/*
 * Holds one media account card parsed from JSON and converts it into a ChannelInfo2 for opening or
 * subscribing. fromJson fills every field except booked, which stays false until
 * ToolbarDataProvider sets it from the follow state or a subscribe result.
 */
package unnamed;

import org.json.JSONObject;

public class MediaCardData implements ContentItem {
    public String mediaId;
    public String fromId;
    public String channelId;
    public String mediaPic;
    public String mediaName;
    public String mediaSummary;

    public String mediaDomain;
    public String slogan;
    public int sourceType;
    public String type;
    public boolean canReward;

    /**
     * Not read from JSON; only ToolbarDataProvider sets it, always to true, and
     * PictureGalleryToolbarView reads it to choose the booked or book label.
     */
    public boolean booked;

    public int plusV = 0;

    /**
     * Copies only the identity, display and badge fields; mediaId, domain, slogan, sourceType,
     * canReward and booked are not carried into the result.
     */
    public ChannelInfo2 toChannelInfo() {
        ChannelInfo2 channelInfo = new ChannelInfo2();

        channelInfo.channelId = this.channelId;
        channelInfo.fromId = this.fromId;
        channelInfo.name = this.mediaName;
        channelInfo.image = this.mediaPic;
        channelInfo.summary = this.mediaSummary;

        channelInfo.type = this.type;
        channelInfo.plusV = this.plusV;

        return channelInfo;
    }

    /**
     * 自媒体信息，json 为 null 时返回 null
     */
    public static MediaCardData fromJson(JSONObject json) {
        MediaCardData mediaCardData = null;
        if (json != null) {
            mediaCardData = new MediaCardData();
            mediaCardData.mediaId = json.optString("id");
            mediaCardData.fromId = json.optString("fromId");
            mediaCardData.channelId = json.optString("channel_id");
            mediaCardData.mediaPic = json.optString("media_pic");
            mediaCardData.mediaName = json.optString("media_name");
            mediaCardData.mediaSummary = json.optString("media_summary");
            mediaCardData.mediaDomain = json.optString("media_domain");
            mediaCardData.slogan = json.optString("slogan");
            mediaCardData.sourceType = json.optInt("source_type");
            mediaCardData.type = json.optString("type");
            mediaCardData.canReward = json.optBoolean("can_reward");
            // Missing keys fall back to org.json defaults: empty string for the text fields, 0 for
            // source_type, false for can_reward, and the explicit 0 here for plus_v.
            mediaCardData.plusV = json.optInt("plus_v", 0);
        }
        return mediaCardData;
    }

}

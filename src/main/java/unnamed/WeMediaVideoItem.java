/*
 * A video item that also carries we-media author info and a display flag, exposed through
 * WeMediaCard and parsed from JSON.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class WeMediaVideoItem extends VideoItem implements WeMediaCard, Serializable {
    public ChannelInfo2 weMediaInfo;
    public boolean displayFlag;

    public static WeMediaVideoItem fromJson(JSONObject item) {
        if (item == null)
            return null;

        WeMediaVideoItem videoItem = new WeMediaVideoItem();
        // Shared video fields are parsed first, then the we-media block is read from the same JSON
        // object.
        VideoItem.parseFields(item, videoItem);
        JSONObject weMediaJson = item.optJSONObject("wemedia_info");
        if (weMediaJson != null) {
            videoItem.weMediaInfo = ChannelInfo2.fromJson(weMediaJson);
            videoItem.weMediaInfo.mediaDomain = weMediaJson.optString("media_domain");
            // The flag is true only when display_flag equals 1; a missing key reads as 0.
            videoItem.displayFlag = item.optInt("display_flag", 0) == 1;
        } else {
            // Without wemedia_info, an empty ChannelInfo2 keeps getWeMediaInfo non-null, so
            // FeedItemBuilder adds no header.
            videoItem.weMediaInfo = new ChannelInfo2();
        }
        return videoItem;
    }


    @Override
    public ChannelInfo2 getWeMediaInfo() {
        return weMediaInfo;
    }

    @Override
    public boolean isDisplayFlag() {
        return displayFlag;
    }
}

/*
 * An article item that also carries we-media author info and a display flag, exposed through
 * WeMediaCard and parsed from JSON.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class WeMediaNewsItem extends NewsItem2 implements WeMediaCard, Serializable {
    public ChannelInfo2 weMediaInfo;
    public boolean displayFlag;

    public static WeMediaNewsItem fromJson(JSONObject json) {
        if (json == null) return null;
        WeMediaNewsItem item = new WeMediaNewsItem();
        NewsItem2.parseFields(json, item);
        JSONObject weMediaJson = json.optJSONObject("wemedia_info");
        // When wemedia_info is present, media_domain is copied as given and the flag is true only
        // for display_flag 1.
        if (weMediaJson != null) {
            item.weMediaInfo = ChannelInfo2.fromJson(weMediaJson);
            item.weMediaInfo.mediaDomain = weMediaJson.optString("media_domain");
            item.displayFlag = json.optInt("display_flag", 0) == 1;
        } else {
            // Without wemedia_info, an empty ChannelInfo2 avoids null checks, and displayFlag
            // stays false.
            item.weMediaInfo = new ChannelInfo2();
        }

        return item;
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

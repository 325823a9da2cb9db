/*
 * A joke item that also carries we-media author info and a display flag, exposed through
 * WeMediaCard and parsed from JSON.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class JokeCardItem extends JokeItem implements WeMediaCard, Serializable {
    public ChannelInfo2 weMediaInfo;
    public boolean displayFlag;

    public static JokeCardItem fromJson(JSONObject json) {
        if (json == null) return null;
        JokeCardItem item = new JokeCardItem();
        parseCommonFields(item, json);
        JSONObject wemediaInfoJson = json.optJSONObject("wemedia_info");
        // Without wemedia_info, an empty ChannelInfo2 keeps getWeMediaInfo non-null and
        // displayFlag stays false.
        if (wemediaInfoJson != null) {
            item.weMediaInfo = ChannelInfo2.fromJson(wemediaInfoJson);
            item.weMediaInfo.mediaDomain = wemediaInfoJson.optString("media_domain");
            // An empty or missing media_domain falls back to a fixed label, which only this item
            // type does.
            if (TextUtils.isEmpty(item.weMediaInfo.mediaDomain)) {
                item.weMediaInfo.mediaDomain = "段子";
            }
            // The flag is true only when display_flag equals 1; a missing key reads as 0.
            item.displayFlag = json.optInt("display_flag", 0) == 1;
        } else {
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

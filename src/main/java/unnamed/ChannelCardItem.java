/*
 * Channel card (type 68) that takes the content fields and keeps channel_ads as the raw JSON
 * object; fromJson leaves channelInfo as an empty ChannelInfo2.
 */
package unnamed;

import org.json.JSONObject;

public class ChannelCardItem extends NewsItem{
    public JSONObject channelAds;
    public ChannelInfo2 channelInfo = new ChannelInfo2();

    {
        type = 68;
    }

    public static ChannelCardItem fromJson(JSONObject jObj){
        if(jObj == null)
            return null;
        ChannelCardItem channelCardItem = new ChannelCardItem();
        ContentItem.parseContent(channelCardItem, jObj);
        JSONObject jsonChannelAds = jObj.optJSONObject("channel_ads");
        // Without channel_ads the field stays null.
        if(jsonChannelAds != null)
            channelCardItem.channelAds = jsonChannelAds;
        return channelCardItem;
    }
}

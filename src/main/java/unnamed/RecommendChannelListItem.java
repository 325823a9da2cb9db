/*
 * A news item of displayType 72 holding a list of recommended channels, parsed from a JSON
 * channels array.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendChannelListItem extends NewsItem implements Serializable {
    private List<ChannelInfo2> channels = new ArrayList<ChannelInfo2>();

    public RecommendChannelListItem() {
        displayType = 72;
    }

    public static RecommendChannelListItem fromJson(JSONObject json) {
        if (json == null) return null;

        RecommendChannelListItem item = new RecommendChannelListItem();
        // Common fields are parsed before the channels, and they do not affect the size check.
        parseCommonFields(item, json);

        try {
            JSONArray channels = json.optJSONArray("channels");
            if (channels != null && channels.length() > 0) {
                for (int i = 0; i < channels.length(); ++i) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which ends the loop in the catch below.
                    JSONObject channelJson = channels.getJSONObject(i);
                    if (channelJson == null) {
                        // Null entries and entries that ChannelInfo2.fromJson returns as null are
                        // skipped and not counted.
                        continue;
                    }

                    ChannelInfo2 channelInfo = ChannelInfo2.fromJson(channelJson);

                    if (channelInfo == null) {
                        continue;
                    }

                    item.channels.add(channelInfo);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing early; the size check below still applies to the
            // channels read so far.
            e.printStackTrace();
        }

        // Fewer than 5 parsed channels makes the whole item null. For example, 4 valid entries out
        // of 6 give null, and so does a missing array.
        if (item.channels.size() < 5) {
            return null;
        }

        return item;
    }

    public List<ChannelInfo2> getChannels() {
        return channels;
    }
}

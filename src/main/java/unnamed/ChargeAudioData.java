/*
 * Audio column list card, type 75 for ctype chargeable_audiolist and 40 otherwise. fromJson reads
 * the banner's name, from_id and channel_name and keeps the raw columns array. Each parseItem call
 * builds one ChargeAudioItem and passes this card's channelId and itemFromId as fallbacks. isValid
 * needs all three banner values, and a type 40 card also needs at least three kept columns.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAudioData extends CountedNewsItem<ChargeAudioItem> implements Serializable {
    public String bannerName, fromId, channelName;
    public boolean chargeable = false;
    /** The list's channel page hides its share button. */
    public boolean hideShare = false;
    /** Source and action name of the title bar's click report. */
    public String logSource, logAction;

    public static ChargeAudioData fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ChargeAudioData data = new ChargeAudioData();
        CountedNewsItem.parseCommon(data, obj);

        if (TextUtils.equals(data.ctype, "chargeable_audiolist")) {
            data.type = 75;
            data.chargeable = true;
        } else {
            data.type = 40;
        }
        data.items = new ArrayList<>();
        // getJSONObject and getString throw on a missing key, so a missing banner leaves all three
        // values null and a missing later key leaves the rest null; either case makes isValid
        // false.
        try {
            JSONObject jO = obj.getJSONObject("banner");
            if (jO != null) {
                data.bannerName = jO.getString("name");
                data.fromId = jO.getString("from_id");
                data.channelName = jO.getString("channel_name");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.itemsJson = obj.optJSONArray("columns");
        if (TextUtils.equals(data.ctype, "chargeable_audiolist")) {
            return null;
        }
        return data;
    }


    @Override
    public void parseItem(NewsItem item, int index) {
        try {
            JSONObject jsonItem = itemsJson.getJSONObject(index);
            ChargeAudioItem chargeAudioItem = ChargeAudioItem.fromJson(this.channelId, this.itemFromId, jsonItem);
            // Columns with an unknown ctype or missing required fields come back null and are
            // dropped.
            if (chargeAudioItem == null)
                return;
            // An entry is kept only when it is the first or its ctype equals that of
            // the last kept entry.
            if (index == 0 || items.isEmpty() || TextUtils.equals(items.get(items.size() - 1).ctype, chargeAudioItem.ctype))
                items.add(chargeAudioItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isValid() {
        return !((getCount() < 3 && type == 40
        || getCount() <= 0 && type == 75
        || TextUtils.isEmpty(bannerName) || TextUtils.isEmpty(fromId) || TextUtils.isEmpty(channelName)));
    }

}

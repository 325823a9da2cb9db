/*
 * Parses a JSON object into an app card holding an image, a name, a summary, type codes and a list
 * of channels. parse first lets NewsItem.fillFromJson fill the shared fields, then copies the
 * card's own keys and channel entries. It finishes with isValid, so a card that lacks any required
 * field comes back as null rather than half filled.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCard extends NewsItem implements Serializable {
    public String imageUrl = null;
    public String title = null;
    public String summary = null;

    /**
     * This string hides the inherited type field: the constructor writes the inherited one through
     * super, while parse fills this one from the "type" key.
     */
    public String type = null;
    public int appCardType = -1;

    public ArrayList<ChannelInfo2> channels = null;

    public int dataType = -1;
    public boolean hasAdded = false;

    public String updateQuantity = null;

    public AppCard() {
        super.type = 37;
    }

    public static AppCard parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        AppCard section = new AppCard();

        NewsItem.fillFromJson(section, jsonObj);
        section.imageUrl = jsonObj.optString("image");
        section.title = jsonObj.optString("name");
        section.summary = jsonObj.optString("summary");

        section.itemId = jsonObj.optString("id");
        section.type = jsonObj.optString("type");
        // optInt without a default yields 0 for an absent key, so the -1 check on appCardType only
        // rejects an explicit -1. "dtype" defaults to -1, so an absent key fails validation.
        section.appCardType = jsonObj.optInt("appcard_type");

        section.dataType = jsonObj.optInt("dtype", -1);
        section.hasAdded = jsonObj.optBoolean("has_added");

        section.updateQuantity = jsonObj.optString("update_quantity");

        // Entries that are not objects, or that ChannelInfo2.fromJson turns into null, are
        // skipped. The list stays null when the key is absent, and isValid rejects both a null and
        // an empty list.
        JSONArray array = jsonObj.optJSONArray("channels");
        if (null != array) {
            section.channels = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.optJSONObject(i);
                if (null != object) {
                    ChannelInfo2 channel = ChannelInfo2.fromJson(object);
                    if (null != channel) {
                        section.channels.add(channel);
                    }
                }
            }//end for
        }

        if (!isValid(section)) {
            return null;
        }

        return section;
    }

    private static boolean isValid(AppCard section) {
        if (null == section) {
            return false;
        }
        if (TextUtils.isEmpty(section.imageUrl)) {
            return false;
        }
        if (TextUtils.isEmpty(section.title)) {
            return false;
        }
        if (TextUtils.isEmpty(section.summary)) {
            return false;
        }
        if (TextUtils.isEmpty(section.itemId)) {
            return false;
        }
        if (TextUtils.isEmpty(section.type)) {
            return false;
        }
        if (section.dataType == -1) {
            return false;
        }
        if (section.appCardType == -1) {
            return false;
        }
        if (null == section.channels || section.channels.size() <= 0) {
            return false;
        }
        return true;
    }
}

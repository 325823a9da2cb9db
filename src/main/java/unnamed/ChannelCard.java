/*
 * Parses a JSON object into a channel card. After NewsItem.fillFromJson fills the shared fields,
 * parse requires a non-empty "id" and copies name, image, update counts and data type. The channel
 * id comes from the first "channels" entry, and the title and doc id come from that entry's first
 * "related_doc". No validation step follows, so only a null input or a missing id yields null.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCard extends NewsItem implements Serializable {

    public String docId;
    public String channelId;
    public String imageUrl;
    public String name;
    public String title;
    public String subtitle;
    public String updateNumber;
    public String updateQuantity;



    public String id;


    /**
     * parse overwrites this on every successful call, with -1 when "dtype" is absent.
     */
    public int dataType = 59; // 默认值
    public boolean hasUpdate = false; //是否有更新



    public ChannelCard() {
        type = 44;
    }

    public static ChannelCard parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        ChannelCard section = new ChannelCard();
        NewsItem.fillFromJson(section, jsonObj);
        String tmpStr = jsonObj.optString("id");
        if (TextUtils.isEmpty(tmpStr)) {
            return null;
        }
        section.id = tmpStr;

        section.name = jsonObj.optString("name");
        section.imageUrl = jsonObj.optString("image");
        section.updateQuantity = jsonObj.optString("update_quantity");
        section.updateNumber = jsonObj.optString("update_number");
        section.dataType = jsonObj.optInt("dtype", -1);

        // A JSONException from get is logged and the card is still returned with whatever fields
        // were set before it.
        try {
            JSONArray tmpArr = jsonObj.optJSONArray("channels");
            if (null != tmpArr && tmpArr.length() > 0) {
                JSONObject tmpJO = (JSONObject) tmpArr.get(0);
                section.channelId = tmpJO.optString("id");

                tmpArr = tmpJO.optJSONArray("related_doc");
                tmpJO = (null != tmpArr && tmpArr.length() > 0) ? (JSONObject) tmpArr.get(0) : null;
                if (null != tmpJO) {
                    section.title = tmpJO.optString("title");
                    section.docId = tmpJO.optString("docid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return section;
    }

}

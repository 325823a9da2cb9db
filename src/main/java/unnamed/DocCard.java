/*
 * Card of type 60 built from the first entry of docs (title, doc id, tvName, style, image urls)
 * and a required channel. fromJson returns null when the channel is missing or lacks an id or
 * name. It also returns null when the first doc has no image_urls or a kept image count of 0 or 2.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocCard extends ArticleItem2 implements Serializable{
    public String docId,tvName,cardStyle;
    public ArrayList<String> imageUrls = new ArrayList<>();
    public ChannelInfo2 channel;
    public String forceDocId;

    {
        type = 60;
    }

    public static DocCard fromJson(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        DocCard docCard = new DocCard();
        ContentItem.parseCommon(docCard, jObj);
        // Without docs, or when its first element is not an object, the doc fields stay null and
        // only the channel decides.
        if(jObj.has("docs")){
            JSONArray jDocs = jObj.optJSONArray("docs");
            JSONObject jDoc = jDocs == null ? null : jDocs.optJSONObject(0);
            if (jDoc != null) {
                docCard.cardStyle = jDoc.optString("cardStyle");
                docCard.title = jDoc.optString("title");
                docCard.docId = jDoc.optString("docId");
                docCard.tvName = jDoc.optString("tvName");

                if (jDoc.has("image_urls")) {
                    JSONArray array = jDoc.optJSONArray("image_urls");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        String url = array.optString(i);
                        if (!TextUtils.isEmpty(url)) {
                            docCard.imageUrls.add(url);
                        }
                    }
                    // Empty urls are not counted, so the card needs one or at least three
                    // non-empty image urls; for example, four urls with one empty give three, and
                    // the card is kept.
                    if (docCard.imageUrls.size() == 0) return null;
                    if (docCard.imageUrls.size() == 2) return null;
                } else {
                    return null;
                }
            }
        }
        docCard.forceDocId = jObj.optString("force_docid");

        JSONObject jChannel = jObj.optJSONObject("channel");
        if (jChannel == null) {
            return null;
        } else {
            docCard.channel = ChannelInfo2.fromJson(jChannel);
            if (TextUtils.isEmpty(docCard.channel.channelId) || TextUtils.isEmpty(docCard.channel.name))
                return null;
        }

        return docCard;
    }
}

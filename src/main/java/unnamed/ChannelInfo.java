/*
 * Parses a channel entry from JSON and optionally takes document fields from the first element of
 * its docs array. toChannel converts the entry to a ChannelInfo2 that carries only the
 * channel-level fields.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelInfo
  implements ContentItem
{
  public String bookCount;
  public String docId;
  public int docType = -1;
  public boolean flagged = false;
  public String fromId;
  public String id;
  public String image;
  public int mediaType = 0;
  public String name;
  public boolean sticky = false;
  public String summary;
  public String title;
  public String type;
  
  public static ChannelInfo parse(JSONObject json)
  {
    if (json == null) {
      return null;
    }
    ChannelInfo info = new ChannelInfo();
    info.id = json.optString("id");
    // Unlike the other strings, fromId defaults to null rather than an empty string when absent,
    // and toChannel then falls back to id.
    info.fromId = json.optString("fromId", null);
    info.name = json.optString("name");
    info.image = json.optString("image");
    info.bookCount = json.optString("bookcount");
    info.type = json.optString("type");
    info.summary = json.optString("summary");
    info.sticky = json.optBoolean("sticky");
    JSONArray docs = json.optJSONArray("docs");
    // A docs array whose first element is not an object, including an empty array, makes the whole
    // parse return null. A missing docs array leaves docType at -1 and mediaType at 0.
    if (docs != null)
    {
      JSONObject firstDoc = docs.optJSONObject(0);
      if (firstDoc == null) {
        return null;
      }
      info.docId = firstDoc.optString("docid");
      info.title = firstDoc.optString("title");
      info.docType = firstDoc.optInt("dtype");
      info.mediaType = firstDoc.optInt("mtype");
    }
    return info;
  }
  
  public ChannelInfo2 toChannel()
  {
    ChannelInfo2 channel = new ChannelInfo2();
    channel.channelId = this.id;
    channel.name = this.name;
    channel.image = this.image;
    channel.bookCount = this.bookCount;
    channel.type = this.type;
    channel.summary = this.summary;
    // An empty or null fromId is replaced by the channel id; for example id c1 with no fromId
    // gives fromId c1. The document fields, sticky and flagged are not copied.
    channel.fromId = (TextUtils.isEmpty(this.fromId) ? this.id : this.fromId);
    return channel;
  }
}

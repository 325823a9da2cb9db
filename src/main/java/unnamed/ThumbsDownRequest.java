/*
 * Sends a thumbs-down for a document through "interact/thumbsdown-news", with every parameter
 * fixed in the constructor, and keeps the returned "down" count for getDownCount.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ThumbsDownRequest extends ApiRequest {
  private String docId = null;
  private int downCount = 0;
  public ThumbsDownRequest(String docId, String meta, String impressionId, RequestCallback callback) {
    super(callback);
    request = new BaseRequest("interact/thumbsdown-news");
    apiName = "thumbsdown-news";
    this.docId = docId;
    request.putParam("docid", this.docId);
    request.putParam("meta", meta);
    if (!TextUtils.isEmpty(impressionId)) {
      request.putParam("impid", impressionId);
    }
    // itemid repeats docid, and impid is added only when an impression id is given.
    request.putParam("itemid", this.docId);
  }
  
  public int getDownCount() {
    return downCount;
  }
  
  
  @Override
  protected void parseResponse(JSONObject json) {
    downCount = JsonHelper.getJsonInt(json, "down", 0);
  }
}

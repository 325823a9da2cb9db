/*
 * Sends a thumbs-up for a document through "interact/thumbsup-news", with every parameter set in
 * the constructor, then keeps the returned "up" count for getUpCount.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ThumbsUpRequest extends ApiRequest {
  private String docId = null;
  private int upCount = 0;
  public ThumbsUpRequest(String docId, String meta, String impressionId, String titleSn, RequestCallback callback) {
    super(callback);
    request = new BaseRequest("interact/thumbsup-news");
    apiName = "thumbsup-news";
    this.docId = docId;
    request.putParam("docid", this.docId);
    request.putParam("meta", meta);
    if (!TextUtils.isEmpty(impressionId)) {
      request.putParam("impid", impressionId);
    }
    request.putParam("itemid", this.docId);
    // Unlike the thumbs-down request, this one also sends title_sn, which is passed here as a
    // string.
    request.putParam("title_sn", titleSn);
  }
  
  public int getUpCount() {
    return upCount;
  }
  
  
  @Override
  protected void parseResponse(JSONObject json) {
    upCount = JsonHelper.getJsonInt(json, "up", 0);
  }
}

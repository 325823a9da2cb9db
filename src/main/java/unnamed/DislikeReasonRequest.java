/*
 * Fetches dislike reasons for one or more documents in a single call and exposes them per document
 * id. addDocId may be called repeatedly before sending; parseResponse walks the collected ids, and
 * parseReasons fills the shared reasons field, which is then stored in reasonsByDocId under that
 * id.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DislikeReasonRequest extends ApiRequest
{
  ArrayList<String> docIds = new ArrayList<String>();
  ArrayList<String> reasons = null;
  HashMap<String, ArrayList> reasonsByDocId = null;

  public DislikeReasonRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("contents/dislike-reason");
    this.apiName = "dislike-reason";
  }

  /**
   * Every call appends to docIds, which parseResponse later loops over, and sends them all as one
   * comma-separated docids param.
   */
  public void addDocId(String docId, String pushId)
  {
    this.docIds.add(docId);
    // The whole list is joined again on each call, so adding a and then b sends docids as a,b.
    this.request.putParam("docids", TextUtils.join(",", this.docIds));
    if (!TextUtils.isEmpty(pushId))
      this.request.putParam("push_id", pushId);
  }

  /**
   * Returns null for an id that had no entry in the response, and otherwise the reasons in server
   * order.
   */
  public ArrayList<String> getReasons(String docId)
  {
    return this.reasonsByDocId.get(docId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      JSONObject result = json.optJSONObject("result");
      this.reasonsByDocId = new HashMap<String, ArrayList>();
      for (String docId : this.docIds)
      {
        parseReasons(result, docId);
        this.reasonsByDocId.put(docId, this.reasons);
      }
    }
  }

  private void parseReasons(JSONObject result, String docId)
  {
    // Only docIds present in the result are parsed; the others get null.
    this.reasons = null;
    if (result.has(docId))
    {
      this.reasons = new ArrayList<>();
      JSONArray array = result.optJSONArray(docId);
      for (int i = 0; i < array.length(); i++)
      {
        String reason = array.optString(i);
        this.reasons.add(reason);
      }
    }
  }
}

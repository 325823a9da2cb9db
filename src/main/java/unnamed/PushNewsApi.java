/*
 * Fetches pushed news. setRequestParams sets the window by first and last doc id, a count and a
 * fixed field list, and parseResponse fills items, total and hasMore. Each parsed item is flagged
 * fromPush.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsApi extends ApiRequest
{
  ArrayList<NewsItem> items = null;
  /**
   * True until a response arrives; a response without more sets it false.
   */
  boolean hasMore = true;
  int total = 0;

  public PushNewsApi(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("push/get-push");
    this.apiName = "get-push";
  }

  public int getTotal()
  {
    return this.total;
  }

  public ArrayList<NewsItem> getItems()
  {
    return this.items;
  }

  public boolean hasMoreItems()
  {
    return this.hasMore;
  }

  /**
   * Empty doc ids are omitted, while count is always sent.
   */
  public void setRequestParams(String firstDocId, String lastDocId, int count)
  {
    if (!TextUtils.isEmpty(firstDocId))
      this.request.putParam("first_docid", firstDocId);
    if (!TextUtils.isEmpty(lastDocId))
      this.request.putParam("last_docid", lastDocId);
    this.request.putParam("count", count);
    this.request.putParam("fields", "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url");
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      this.total = json.optInt("total");
      this.hasMore = json.optBoolean("more");
      try
      {
        // A missing result key or a non-object element throws and is only printed. Items parsed
        // before a bad element stay in the list, and a missing result leaves items as it was.
        JSONArray results = json.getJSONArray("result");
        if (results != null)
        {
          this.items = new ArrayList(5 + results.length());
          for (int i = 0; i < results.length(); ++i)
          {
            NewsItem item = DocumentParser.parse(results.getJSONObject(i));
            if (item != null)
            {
              item.fromPush = true;
              this.items.add(item);
            }
          }
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
}

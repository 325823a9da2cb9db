package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsApi extends ApiRequest
{
  ArrayList<NewsItem> items = null;
  boolean hasMore = true;
  int total = 0;

  public PushNewsApi(RequestCallback paramRequestCallback)
  {
    super(paramRequestCallback);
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
   * Empty doc ids are skipped, but count is always sent.
   */
  public void setRequestParams(String paramString1, String paramString2, int paramInt)
  {
    if (!TextUtils.isEmpty(paramString1))
      this.request.putParam("first_docid", paramString1);
    if (!TextUtils.isEmpty(paramString2))
      this.request.putParam("last_docid", paramString2);
    this.request.putParam("count", paramInt);
    this.request.putParam("fields", "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url");
  }

  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      this.total = paramJSONObject.optInt("total");
      // A missing "more" reads as false, so paging stops.
      this.hasMore = paramJSONObject.optBoolean("more");
      try
      {
        // A missing "result" throws and is only logged, leaving items null rather than empty.
        JSONArray localJSONArray = paramJSONObject.getJSONArray("result");
        if (localJSONArray != null)
        {
          this.items = new ArrayList(5 + localJSONArray.length());
          for (int i = 0; i < localJSONArray.length(); ++i)
          {
            NewsItem localNewsItem = DocumentParser.parse(localJSONArray.getJSONObject(i));
            if (localNewsItem != null)
            {
              // Marks every parsed item as coming from push.
              localNewsItem.fromPush = true;
              this.items.add(localNewsItem);
            }
          }
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
  }
}

package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicNewsApi extends ApiRequest
{
  ArrayList<NewsItem> items = null;
  int total = 0;

  public TopicNewsApi(RequestCallback paramRequestCallback)
  {
    super(paramRequestCallback);
    this.request = new BaseRequest("channel/news-list-for-topic");
    this.apiName = "news-list-for-topic";
  }

  public ArrayList<NewsItem> getItems()
  {
    return this.items;
  }

  public void setTopicId(String paramString)
  {
    this.request.putParam("topic_id", paramString);
    // Also sets a fixed field list that includes category.
    this.request.putParam("fields", "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url&fields=category");
  }

  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      this.total = paramJSONObject.optInt("total");
      try
      {
        // A missing result leaves items null, as in the push variant.
        JSONArray localJSONArray = paramJSONObject.getJSONArray("result");
        if (localJSONArray != null)
        {
          this.items = new ArrayList(5 + localJSONArray.length());
          for (int i = 0; i < localJSONArray.length(); ++i)
          {
            NewsItem2 localNewsItem2 = NewsItem2.parse(localJSONArray.getJSONObject(i));
            if (localNewsItem2 != null)
            {
              // Topic items are flagged fromPush as well.
              localNewsItem2.fromPush = true;
              this.items.add(localNewsItem2);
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

/*
 * Loads the news list for one topic. setTopicId sets the topic and a fixed field list that
 * includes category, and parseResponse turns the result array into NewsItem2 entries, each flagged
 * fromPush as push items are.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicNewsApi extends ApiRequest
{
  ArrayList<NewsItem> items = null;
  int total = 0;

  public TopicNewsApi(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("channel/news-list-for-topic");
    this.apiName = "news-list-for-topic";
  }

  public ArrayList<NewsItem> getItems()
  {
    return this.items;
  }

  public void setTopicId(String topicId)
  {
    this.request.putParam("topic_id", topicId);
    this.request.putParam("fields", "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url&fields=category");
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      this.total = json.optInt("total");
      try
      {
        // A missing result key or a bad element throws and is only printed; items then holds what
        // was parsed so far, or stays null.
        JSONArray results = json.getJSONArray("result");
        if (results != null)
        {
          this.items = new ArrayList(5 + results.length());
          for (int i = 0; i < results.length(); ++i)
          {
            NewsItem2 item = NewsItem2.parse(results.getJSONObject(i));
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

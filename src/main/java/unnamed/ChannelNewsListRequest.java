/*
 * Fetches a channel's news feed from a fixed full URL and turns its result array into NewsItem
 * objects for getNewsList. parseResponse skips non-object entries, items DocumentParser cannot
 * parse, counted items whose count is below 1, and documents whose ids are in the global deleted
 * set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNewsListRequest extends ApiRequest
{
  public int count;
  List<NewsItem> newsList = null;

  public ChannelNewsListRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("");
    this.request.setFullUrl("https://www.newsportal.example/home/q/news_list_for_channel?channel_id=hot&cstart=0&cend=30&infinite=false&refresh=1");
    this.apiName = "news-list-for-channel";
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    try
    {
      JSONArray array = json.getJSONArray("result");
      this.newsList = new ArrayList<>(50);
      for (int i = 0; i < array.length(); i++)
      {
        JSONObject item = array.optJSONObject(i);
        if (item == null)
          continue;
        NewsItem newsItem = DocumentParser.parse(item);
        if ((newsItem != null) && ((newsItem instanceof CountedNewsItem)) && (((CountedNewsItem)newsItem).getCount() < 1))
          newsItem = null;
        if ((newsItem == null) || (GlobalDataCache.getInstance().deletedDocIds.contains(newsItem.docId)))
          continue;
        this.newsList.add(newsItem);
      }
    }
    catch (JSONException e)
    {
      // On a JSON error the list is replaced by an empty one, discarding any items already parsed,
      // so after a failed parse getNewsList gives an empty list rather than null.
      this.newsList = new ArrayList<>(5);
      e.printStackTrace();
      LogUtils.w(ChannelNewsListRequest.class.getSimpleName(), "parse get channel news list json result failed");
    }
  }

  public List<NewsItem> getNewsList()
  {
    return this.newsList;
  }
}

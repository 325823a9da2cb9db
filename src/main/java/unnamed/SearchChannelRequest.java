/*
 * Searches channels by a word or by a stock keyword and parses the matching channels into a list
 * for getChannels. One of the two request methods fills the parameters, each URL-encoding its
 * keyword and adding the group ids only when non-empty; parseResponse builds a new list for each
 * response.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelRequest extends ApiRequest
{
  /**
   * Null until a response with a channels array is parsed; a response without that array leaves
   * the previous value in place.
   */
  CopyOnWriteArrayList<ChannelInfo2> channels = null;

  public SearchChannelRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("channel/search-channel");
    this.apiName = "search-channel";
  }

  public CopyOnWriteArrayList<ChannelInfo2> getChannels()
  {
    return this.channels;
  }

  public void requestSearch(String word, String groupId, String groupFromId)
  {
    this.request.putParam("word", URLEncoder.encode(word));
    if ((groupId != null) && (!TextUtils.isEmpty(groupId)))
      this.request.putParam("group_id", groupId);
    if ((groupFromId != null) && (!TextUtils.isEmpty(groupFromId)))
      this.request.putParam("group_fromid", groupFromId);
  }

  public void requestStockSearch(String stockKeyword, String groupId, String groupFromId)
  {
    this.request.putParam("stock_keyword", URLEncoder.encode(stockKeyword));
    if ((groupId != null) && (!TextUtils.isEmpty(groupId)))
      this.request.putParam("group_id", groupId);
    if ((groupFromId != null) && (!TextUtils.isEmpty(groupFromId)))
      this.request.putParam("group_fromid", groupFromId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      try
      {
        JSONArray array = json.getJSONArray("channels");
        if (array != null)
        {
          this.channels = new CopyOnWriteArrayList<>();
          for (int i = 0; i < array.length(); i++)
          {
            ChannelInfo2 channel = ChannelInfo2.fromJson(array.getJSONObject(i));
            // Entries that ChannelInfo2.fromJson cannot turn into a channel are skipped, while a
            // JSON error ends the loop and keeps the channels added so far.
            if (channel == null)
              continue;
            this.channels.add(channel);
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

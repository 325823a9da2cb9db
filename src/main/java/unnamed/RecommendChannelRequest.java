/*
 * Asks for a few recommended channels when a keyword search finds none, runs silently, and keeps
 * the parsed channels in one list reused across responses. requestByKeyword fixes the position to
 * empty_search and the count to 3. parseResponse clears the list first, so a failed or empty
 * response leaves getChannels empty rather than holding older results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendChannelRequest extends ApiRequest
{
  private static String TAG = RecommendChannelRequest.class.getSimpleName();
  private List<ChannelInfo2> channels = new ArrayList<>();

  public RecommendChannelRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("channel/recommend-channel");
    this.apiName = "recommend-channel";
    this.silentMode = true;
  }

  public void requestByKeyword(String keyword)
  {
    this.request.putParam("keyword", keyword);
    this.request.putParam("position", "empty_search");
    this.request.putParam("num", 3);
  }

  public List<ChannelInfo2> getChannels()
  {
    return this.channels;
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    this.channels.clear();
    if (json != null)
      try
      {
        JSONArray array = json.optJSONArray("channels");
        if ((array != null) && (array.length() > 0))
        {
          int length = array.length();
          for (int i = 0; i < length; i++)
          {
            // A JSON error on any entry stops the loop but keeps the channels added before it.
            JSONObject item = array.getJSONObject(i);
            if (item == null)
              continue;
            ChannelInfo2 channel = ChannelInfo2.fromJson(item);
            if (channel == null)
              continue;
            this.channels.add(channel);
          }
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        LogUtils.w(TAG, "parse get recommend channel list (when can't find channel with specific keyword) json result failed");
      }
  }
}

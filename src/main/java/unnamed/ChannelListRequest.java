package unnamed;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListRequest extends ApiRequest
{
  private static final String TAG = ChannelListRequest.class.getSimpleName();
  LinkedList<ChannelInfo2> channels = null;
  // API paths, picked by the type index passed to the constructor
  String[] channelPaths = { "channel/recommend-channel", "channel/most-popular-channel", "home/channel-for-weibo" };

  private String extraKey = null;
  private int channelType = 0;

  /**
   * type indexes channelPaths directly, so it must be 0, 1 or 2; any other value throws
   * ArrayIndexOutOfBoundsException before the request is built.
   */
  public ChannelListRequest(RequestCallback callback, int type)
  {
    super(callback);
    this.request = new BaseRequest(this.channelPaths[type]);
    this.apiName = this.channelPaths[type];
  }

  public ChannelListRequest(RequestCallback callback, int type, String position, String groupId, String groupFromId, String channelId, String keyword)
  {
    // Delegates first so request exists before any of the optional params below are added to
    // it.
    this(callback, type);
    this.channelType = type;
    if (!TextUtils.isEmpty(groupId))
      this.request.putParam("group_id", groupId);
    if (!TextUtils.isEmpty(groupFromId))
      this.request.putParam("group_fromid", groupFromId);
    if (!TextUtils.isEmpty(channelId))
      this.request.putParam("channel_id", channelId);
    // Unlike the other params, position is only null-checked, so an empty string is still sent.
    if (position != null)
      this.request.putParam("position", position);
    if (!TextUtils.isEmpty(keyword))
      this.request.putParam("keyword", keyword);
  }

  public LinkedList<ChannelInfo2> getChannels()
  {
    return this.channels;
  }

  public void setNum(int num)
  {
    this.request.putParam("num", num);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    this.channels = new LinkedList<>();
    try
    {
      JSONArray array = json.getJSONArray("channels");
      for (int i = 0; i < array.length(); i++)
      {
        ChannelInfo2 channel = ChannelInfo2.fromJson(array.getJSONObject(i));
        // Entries that fail to parse or that ChannelInfo2.hasName rejects are dropped, so the
        // result can be shorter than the server array.
        if ((channel != null) && (ChannelInfo2.hasName(channel)))
          this.channels.add(channel);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}

/*
 * Fetches the account's profile and channel groups, writes the profile fields straight into the
 * shared account object and saves it. The raw user_channels string is kept for getUserChannelsJson
 * and is parsed into groups only when a data listener is registered with CommonBusinessModule. The
 * group list refresh time is marked only when that parse yields a list.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONObject;

public class UserInfoRequest extends ApiRequest
{
  private static final String TAG = UserInfoRequest.class.getSimpleName();
  LinkedList<ChannelGroup> userChannels = null;
  String userChannelsJson;

  public UserInfoRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("user/get-info");
    this.apiName = "get-info";
  }

  public LinkedList<ChannelGroup> getUserChannels()
  {
    return this.userChannels;
  }

  public String getUserChannelsJson()
  {
    return this.userChannelsJson;
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      String profileUrl = JsonHelper.getJsonString(json, "profile_url");
      UserInfo account = GlobalDataCache.getInstance().getAccount();
      // Fields missing from the response become empty strings or false through optString and
      // optBoolean, overwriting any earlier account values.
      account.profileUrl = profileUrl;
      account.nickname = json.optString("nickname");
      account.username = json.optString("username");
      account.utk = json.optString("utk");
      account.needRealName = json.optBoolean("needrealname");
      account.setBindMobile(json.optBoolean("isbindmobile"));
      account.maskMobile = json.optString("maskmobile");
      account.thirdAccountInfo = json.optString("trdaccountinfo");
      account.currentCity = json.optString("current_city");
      account.currentFromId = json.optString("current_fromid");
      account.save();
      this.userChannelsJson = json.optString("user_channels");
      if (CommonBusinessModule.getInstance().getDataListener() != null)
        this.userChannels = CommonBusinessModule.getInstance().getDataListener().parseChannelGroups(this.userChannelsJson);
      if (this.userChannels != null)
        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.GROUP_LIST);
    }
  }
}

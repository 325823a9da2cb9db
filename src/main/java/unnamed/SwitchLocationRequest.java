/*
 * Tells the server to switch a channel to another location, or to freeze a channel, and ignores
 * the response. Both methods also write to the global application object while the parameters are
 * being built, before any response arrives, so that state changes even if the request later fails.
 */
package unnamed;

import com.wellatro.news.HipuApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SwitchLocationRequest extends ApiRequest
{
  private final String TAG = SwitchLocationRequest.class.getSimpleName();

  public SwitchLocationRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("user/switch-location");
    this.apiName = "switch-location";
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
  }

  public void switchLocation(String channelId, String location, String fromId, boolean fromPopup)
  {
    this.request.putParam("channel_id", channelId);
    this.request.putParam("fromid", fromId);
    if (fromPopup)
      this.request.putParam("position", "popup");
    try
    {
      // The location is encoded here as UTF-8; if encoding fails, an empty location is sent
      // instead.
      String encodedLocation = URLEncoder.encode(location, "UTF-8");
      this.request.putParam("location", encodedLocation);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      this.request.putParam("location", "");
    }
    HipuApplication.getInstance().mLocationSwitched = true;
    HipuApplication.getInstance().mLastLocationSwitchedChannel = channelId;
    HipuApplication.getInstance().mLastLocationSwitchedTime = System.currentTimeMillis();
  }

  public void freezeChannel(String channelId)
  {
    this.request.putParam("channel_id", channelId);
    this.request.putParam("freeze", true);
    this.request.putParam("position", "popup");
    // Unlike switchLocation, freezing updates only the switch time, not the switched flag or the
    // channel.
    HipuApplication.getInstance().mLastLocationSwitchedTime = System.currentTimeMillis();
  }
}

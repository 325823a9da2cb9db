/*
 * Builds a ping request to the push endpoint carrying a fixed appid, the caller's rid, the device,
 * the brand and the account user id. It passes no callback and ignores the response.
 */
package unnamed;

import android.os.Build;

import org.json.JSONObject;

public class PingRequest
  extends ApiRequest
{
  public PingRequest(String rid)
  {
    super(null);
    this.request = new BaseRequest("push/ping-for-android");
    this.apiName = "ping-for-android";
    this.request.putParam("appid", "design");
    this.request.putParam("rid", rid);
    this.request.putParam("device", Build.DEVICE);
    this.request.putParam("brand", Build.BRAND);
    this.request.putParam("userid", GlobalDataCache.getInstance().getAccount().userId);
  }
  
  @Override
  protected void parseResponse(JSONObject response) {}
}

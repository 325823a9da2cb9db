/*
 * Builds a push token binding request. The constructor reads the current push token for one push
 * type and sends it alongside the previously stored token, which is first rewritten to the UMPP
 * prefix. It also adds the time zone, the push settings and the device brand, and it stores the
 * new token locally before any response arrives. If the request is aborted while caching is
 * enabled, its built URL goes to DocStore as a pending operation. A parsed response only stamps
 * the bind time in preferences.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import java.util.Calendar;

import org.json.JSONObject;

public class BindUmengTokenRequest
  extends ApiRequest
{
  public BindUmengTokenRequest(RequestCallback callback)
  {
    super(callback);
    this.cacheEnabled = true;
    this.request = new BaseRequest("push/binding-token-for-android");
    this.apiName = "binding-token-for-android";
    String newToken = DeviceIdentity.getPushTokenForType("umeng");
    this.request.putParam("new_token", newToken);
    String oldToken = PrefsStore.getString("push_token");
    // An empty or null stored token skips the prefix rewrite and is sent as it is.
    if (!TextUtils.isEmpty(oldToken))
    {
      // The stored token may carry an MMPP or JGPP prefix; it is sent with the UMPP prefix
      if (oldToken.startsWith("MMPP")) {
        oldToken = oldToken.replace("MMPP", "UMPP");
      }
      if (oldToken.startsWith("JGPP")) {
        oldToken = oldToken.replace("JGPP", "UMPP");
      }
    }
    this.request.putParam("old_token", oldToken);
    // The new token is saved before the request is sent, so the next binding request reports it as
    // old_token even if this one never gets a response.
    PrefsStore.putString("push_token", newToken);
    LogUtils.e2("bindUmengToken", "Umeng push token:" + newToken);
    Calendar calendar = Calendar.getInstance();
    // Both offsets are in milliseconds; for example 28800000 + 0 gives 28800.
    int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
    int dstOffset = calendar.get(Calendar.DST_OFFSET);
    // Zone and daylight saving offset, in seconds
    this.request.putParam("time_zone", (zoneOffset + dstOffset) / 1000);
    this.request.putParam("enable", HipuApplication.getInstance().mbEnablePush ? 1 : 0);
    this.request.putParam("sound", !HipuApplication.getInstance().mbMutePushSound ? 1 : 0);
    int brandCode = PushNotificationHelper.getBrandCode();
    if ("design".equals("xiaomi")) {
      this.request.putParam("push_level", brandCode + 1073741824);
    } else {
      this.request.putParam("push_level", brandCode + 1879048193);
    }
    this.request.putParam("brand", Build.BRAND);
  }
  
  @Override
  protected void onAbort()
  {
    if (this.cacheEnabled) {
      // The key differs from the endpoint path and from the other binding request's key, so the
      // two requests queue separate pending entries.
      DocStore.addPendingOperationReplacing("push/bind_umeng_push_token", this.request.buildUrl(), null, true);
    }
  }
  
  @Override
  protected void parseResponse(JSONObject response)
  {
    // Only the bind time is recorded; the response body is not read.
    PrefsStore.putLong("umeng_push_bind", System.currentTimeMillis());
  }
}

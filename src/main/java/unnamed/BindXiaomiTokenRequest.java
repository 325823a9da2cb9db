/*
 * Binds the push token held by the application object and keeps the topic list the server returns.
 * The constructor swaps the stored push token for the new one and sends both, along with the time
 * zone, push settings and brand. On abort with caching enabled, the request URL is queued in
 * DocStore as a pending operation. parseResponse stamps the bind time, saves the whole response as
 * the topic list string and fills topics, which getTopics exposes.
 */
package unnamed;

import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class BindXiaomiTokenRequest
  extends ApiRequest
{
  /**
   * Stays null until a response containing a topics array is parsed, so callers of getTopics must
   * handle null.
   */
  private String[] topics = null;
  
  public BindXiaomiTokenRequest(RequestCallback callback)
  {
    super(callback);
    this.cacheEnabled = true;
    this.request = new BaseRequest("push/binding-token-for-android");
    this.apiName = "binding-token-for-android";
    String newToken = HipuApplication.getInstance().getPushToken();
    // Read before the new token is written, so old_token is the previous value.
    String oldToken = PrefsStore.getString("push_token");
    PrefsStore.putString("push_token", newToken);
    this.request.putParam("new_token", newToken);
    this.request.putParam("old_token", oldToken);
    Calendar calendar = Calendar.getInstance();
    // Both values are milliseconds; for example UTC-5 in summer gives -18000000 + 3600000 =
    // -14400000, sent as -14400.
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
  
  public String[] getTopics()
  {
    return this.topics;
  }
  
  @Override
  protected void onAbort()
  {
    if (this.cacheEnabled) {
      DocStore.addPendingOperationReplacing("push/bind_xiaomi_push_token", this.request.buildUrl(), null, true);
    }
  }
  
  @Override
  protected void parseResponse(JSONObject response)
  {
    PrefsStore.putLong("xiaomi_push_bind", System.currentTimeMillis());
    if (response != null)
    {
      // The whole response object is stored, not just the topics array. It is written before the
      // topics array is checked, so it is saved even when that array is missing.
      PrefsStore.putString("push_topic_list",
          !(response instanceof JSONObject) ? response.toString()
          : NBSJSONObjectInstrumentation.toString(response));
      JSONArray topicArray = response.optJSONArray("topics");
      if (topicArray != null)
      {
        // A new array replaces any earlier one each time a response with topics arrives. optString
        // yields an empty string for an element that is absent.
        this.topics = new String[topicArray.length()];
        for (int i = 0; i < topicArray.length(); i++) {
          this.topics[i] = topicArray.optString(i);
        }
      }
    }
  }
}

/*
 * Builds an authenticated POST that creates one channel group, serializing its name, optional id
 * and channel lists into a JSON body wrapped in a "created_groups" array. setGroupParams has to
 * run before execution, because writeBody sends nothing while the body is empty. After the
 * response, parseResponse takes the first returned group and the "position" value, which callers
 * read through getCreatedGroup and the public field.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CreateGroupRequest extends ApiRequest {
  private static final String TAG = CreateGroupRequest.class.getSimpleName();

  public CreateGroupRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("group/group-create");
    apiName = "group-create";
    needsAuth = true;
    request.setMethod("POST");
    request.setCacheable(true);
  }

  ChannelGroup createdGroup = null;
  String requestBody = null;

  /**
   * An empty name returns early and leaves requestBody null, so the request goes out with no body;
   * blank entries in every array are dropped.
   */
  public void setGroupParams(String groupName, String groupId, String[] channelIds, String[] channelNames, String[] purgeFrom) {
    if (TextUtils.isEmpty(groupName)) {
      return;
    }
    JSONObject params = new JSONObject();
    // The channel arrays are sent only when at least one of the two inputs is non-empty; for
    // example, ids {"a",""} with null names gives channel_ids ["a"] and channel_names [].
    // Otherwise only name and group_id are sent.
    if ((channelIds != null && channelIds.length != 0) || (channelNames != null && channelNames.length != 0)) {
      JSONArray channelIdsJson = new JSONArray();
      if (channelIds != null) {
        for (String channelId : channelIds) {
          if (!TextUtils.isEmpty(channelId)) {
            channelIdsJson.put(channelId);
          }
        }
      }
      JSONArray channelNamesJson = new JSONArray();
      if (channelNames != null) {
        for (String channelName : channelNames) {
          if (!TextUtils.isEmpty(channelName)) {
            channelNamesJson.put(channelName);
          }
        }
      }
      try {
        params.put("name", groupName);
        params.put("channel_ids", channelIdsJson);
        params.put("channel_names", channelNamesJson);
        if (purgeFrom != null && purgeFrom.length != 0) {
          JSONArray purgeFromJson = new JSONArray();
          for (String from : purgeFrom) {
            if (!TextUtils.isEmpty(from)) {
              purgeFromJson.put(from);
            }
          }
          params.put("purge_from", purgeFromJson);
        }
        if (!TextUtils.isEmpty(groupId)) {
          params.put("group_id", groupId);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // The body is concatenated by hand so the single group object sits inside
      // {"created_groups":[...]}.
      requestBody = "{\"created_groups\":[" + NBSJSONObjectInstrumentation.toString(params) + "]}";
    } else {
      try {
        params.put("name", groupName);
        if (!TextUtils.isEmpty(groupId)) {
          params.put("group_id", groupId);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      requestBody = "{\"created_groups\":[" + NBSJSONObjectInstrumentation.toString(params) + "]}";
    }
  }
  
  public String position = null; 
  @Override
  protected void parseResponse(JSONObject json) {
    if (json == null)
      return;
    try {
      position = json.optString("position");
      // Only index 0 is read; a missing or empty array throws JSONException, which is logged and
      // leaves createdGroup null.
      JSONArray jsonArray = json.getJSONArray("created_groups");
      final JSONObject jsonObject = jsonArray.getJSONObject(0);
      createdGroup = ChannelGroup.fromJson(jsonObject);
    } catch (JSONException e) {
      LogUtils.d2(TAG, "parse user channels failed");
    }
  }

  @Override
  protected int writeBody(OutputStream out) throws ExecutionLimitException {
    if (TextUtils.isEmpty(requestBody))
      return 0;

    return writeBytes(out, requestBody.getBytes());
  }

  public ChannelGroup getCreatedGroup() {
    return createdGroup;
  }
}

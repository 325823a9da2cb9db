/*
 * Sends an authenticated POST that deletes channel groups by id and reports the outcome through a
 * two-method DeleteCallback. The constructor wraps that callback: on an OK status and a successful
 * response it removes the group from the cached user data before calling onSuccess, and in any
 * other case, including cancellation, it calls onFailure. setGroupIds builds the JSON body that
 * writeBody sends.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DeleteGroupRequest extends ApiRequest {
  private static final String TAG = DeleteGroupRequest.class.getSimpleName();

  public DeleteGroupRequest(ChannelGroup group, final DeleteCallback callback) {
    super(new RequestCallback() {
      @Override
      public void onResponse(RequestResult result) {
        DeleteGroupRequest request1 = (DeleteGroupRequest) result;
        // The cast assumes the result object is a DeleteGroupRequest; the local cache is updated
        // only for the group given to the constructor, not for the ids in the body.
        if (request1.getStatus().isOk() && request1.getResponse().isSuccess()) {
          GlobalDataCache.getInstance().getUserData().removeGroup(group.groupId, group.fromId);
          callback.onSuccess();
        } else {
          callback.onFailure();
        }
      }

      @Override
      public void onCancel() {
        callback.onFailure();
      }
    });
    request = new BaseRequest("group/group-delete");
    apiName = "group-delete";
    needsAuth = true;
    request.setMethod("POST");
    request.setCacheable(true);
  }

  LinkedList<String> deletedGroupIds = null;
  String requestBody = null;

  /**
   * A null or empty array leaves requestBody null, so nothing is written; blank ids are skipped,
   * so {"g1",""} gives {"deleted_groups":["g1"]}.
   */
  public void setGroupIds(String[] gids) {
    if (gids == null || gids.length < 1)
      return;

    try {
      JSONObject params = new JSONObject();
      JSONArray groupsJson = new JSONArray();
      for (String gid : gids) {
        if (!TextUtils.isEmpty(gid)) {
          groupsJson.put(gid);
        }
      }
      params.put("deleted_groups", groupsJson);
      requestBody = NBSJSONObjectInstrumentation.toString(params);
      LogUtils.e2(TAG, "delete groups : " + requestBody);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void parseResponse(JSONObject json) {
    if (json == null)
      return;
    try {
      JSONArray deletedGroupsJson = json.getJSONArray("deleted_groups");
      // Each returned entry is read with optString, so a non-string id is stored as its string
      // form.
      int numDeletedGroups = (deletedGroupsJson != null ? deletedGroupsJson.length() : 0);
      deletedGroupIds = new LinkedList<String>();
      for (int i = 0; i < numDeletedGroups; ++i) {
        final String gid = deletedGroupsJson.optString(i);
        deletedGroupIds.add(gid);
      }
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

  public interface DeleteCallback {
    void onSuccess();

    void onFailure();
  }

}

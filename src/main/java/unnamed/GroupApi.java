package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends edited channel groups (name, order of channels) to the server.
 */
public class GroupApi {

    public interface DnsCallback {
        void onFailure(int statusCode);

        /** method is 0 when the server took the change; json is its answer. */
        void onResponse(int method, JSONObject json);
    }

    /** POSTs the groups as {"updated_groups": [...]} to group/group-update. */
    public static void modifyGroups(List<ChannelGroup> groups, final DnsCallback callback) {
        ModifyGroupsRequest request = new ModifyGroupsRequest(callback);
        request.setGroups(groups);
        request.dispatch();
    }

    static class ModifyGroupsRequest extends ApiRequest {
        private String requestBody;
        private JSONObject result;

        ModifyGroupsRequest(final DnsCallback callback) {
            super(new RequestCallback() {
                @Override
                public void onResponse(RequestResult r) {
                    ModifyGroupsRequest done = (ModifyGroupsRequest) r;
                    if (done.getStatus().isOk() && done.getResponse().isSuccess()) {
                        callback.onResponse(0, done.result);
                    } else {
                        callback.onFailure(done.getResponse().getErrorCode());
                    }
                }

                @Override
                public void onCancel() {
                    callback.onFailure(-1);
                }
            });
            request = new BaseRequest("group/group-update");
            apiName = "group-update";
            needsAuth = true;
            request.setMethod("POST");
            // writeBytes gzips the body; the cacheable flag sends the Content-Encoding header for it
            request.setCacheable(true);
        }

        void setGroups(List<ChannelGroup> groups) {
            try {
                JSONArray array = new JSONArray();
                for (ChannelGroup group : groups) {
                    array.put(group.toJson(true));
                }
                JSONObject body = new JSONObject();
                body.put("updated_groups", array);
                requestBody = NBSJSONObjectInstrumentation.toString(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void parseResponse(JSONObject json) {
            result = json;
        }

        @Override
        protected int writeBody(OutputStream out) throws ExecutionLimitException {
            if (TextUtils.isEmpty(requestBody)) {
                return 0;
            }
            return writeBytes(out, requestBody.getBytes());
        }
    }
}

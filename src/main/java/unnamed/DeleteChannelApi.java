/*
 * Sends the ids of channels to remove and reads back which ids the server deleted. Callers add ids
 * with addDeletedChannel before the body is written. writeBody wraps them with the device token as
 * group_id, and parseResponse stores the returned ids for getDeletedChannelIds.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DeleteChannelApi extends ApiRequest {
    private final String TAG = DeleteChannelApi.class.getSimpleName();
    String[] deletedChannelIds = null;
    JSONObject requestBody = new JSONObject();
    /**
     * Accumulates ids in call order; duplicates are kept and sent as given.
     */
    JSONArray deletedChannels = new JSONArray();

    public DeleteChannelApi(RequestCallback callback) {
        super(callback);
        this.request = new BaseRequest("channel/delete");
        this.apiName = "delete-channel";
        this.request.setMethod("POST");
        this.needsAuth = true;
        this.request.setCacheable(true);
    }

    public String[] getDeletedChannelIds() {
        return this.deletedChannelIds;
    }

    public void addDeletedChannel(String id) {
        this.deletedChannels.put(id);
    }

    @Override
    protected int writeBody(OutputStream out) throws ExecutionLimitException {
        try {
            // put replaces existing keys, so writing the body again resends the current ids rather
            // than nesting a second copy.
            this.requestBody.put("deleted_channels", this.deletedChannels);
            this.requestBody.put("group_id", CommonBusinessModule.getInstance().deviceToken);
            JSONObject loggedBody = this.requestBody;
            LogUtils.v(this.TAG, new StringBuilder().append("Post content: \n").append(!(loggedBody instanceof JSONObject) ? loggedBody.toString() : NBSJSONObjectInstrumentation.toString(loggedBody)).toString());
            JSONObject postedBody = this.requestBody;
            return writeBytes(out, (!(postedBody instanceof JSONObject) ? postedBody.toString() : NBSJSONObjectInstrumentation.toString(postedBody)).getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e2(this.TAG, "construct delete channel json request data failed.");
            // On a JSON error nothing is written and 0 bytes are reported.
            return 0;
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Unlike the batch request, deletions come back as plain id strings; without the key,
        // deletedChannelIds stays null.
        if (json != null && json.has("deleted_channels")) {
            try {
                JSONArray array = json.getJSONArray("deleted_channels");
                this.deletedChannelIds = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    this.deletedChannelIds[i] = array.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d2(TAG, "read deleted_channels failed");
            }
        }
    }
}

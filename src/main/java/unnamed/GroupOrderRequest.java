/*
 * Sends a new channel order for a group as a JSON POST body to group/group-set-order and parses
 * the channel list the server returns. setOrder must run before the body is written, since
 * writeBody sends only what setOrder stored in requestBody, and getChannels returns what
 * parseResponse built.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupOrderRequest extends ApiRequest {
    private static final  String TAG       = GroupOrderRequest.class.getSimpleName();
    /**
     * Null until a reply with a channels array is parsed.
     */
    List<ChannelInfo2> channels = null;
    String requestBody = null;
    String groupId = null;

    public GroupOrderRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("group/group-set-order");
        apiName = "group-chns-reorder";
        needsAuth = true;
        request.setMethod("POST");
        request.setCacheable(true);
    }

    public List<ChannelInfo2> getChannels() {
        return  channels;
    }

    /**
     * Null or empty ids return at once and keep any earlier groupId and body. Empty entries are
     * skipped: ids a, empty, b give a body with group_id and an order array of a and b.
     */
    public void setOrder(String groupId, String[] ids) {
        if (ids == null || ids.length < 1)
            return;
        this.groupId = groupId;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);
            JSONArray jsonArray = new JSONArray();
            for (String id : ids) {
                if (!TextUtils.isEmpty(id))
                    jsonArray.put(id);
            }
            jsonObject.put("order", jsonArray);
            requestBody = NBSJSONObjectInstrumentation.toString(jsonObject);
            LogUtils.e2(TAG, "re-order chns request body:" + requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                // A missing channels key throws before the list is created, so channels stays null
                // and only a debug line is logged; entries that parse to null are skipped.
                JSONArray arrChns = json.getJSONArray("channels");
                channels = new LinkedList<ChannelInfo2>();
                if (arrChns.length() > 0) {
                    for (int i = 0; i < arrChns.length(); i++) {
                        ChannelInfo2 channel = ChannelInfo2.fromJson(arrChns.optJSONObject(i));
                        if (channel != null)
                            channels.add(channel);
                    }
                }
            } catch(JSONException e) {
                LogUtils.d2(TAG, "parse reordered groups list failed");
            }
        }
    }

    @Override
    protected int writeBody(OutputStream stream) throws ExecutionLimitException {
        // An empty or unset body writes nothing and reports 0 bytes.
        if (!TextUtils.isEmpty(requestBody)) {
            return writeBytes(stream, requestBody.getBytes());
        }
        return 0;
    }
}

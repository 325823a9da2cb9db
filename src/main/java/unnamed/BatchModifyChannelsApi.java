/*
 * Builds one POST body that both creates and deletes channels, then reads back what the server
 * created and deleted. A caller first calls submitChannelChanges, which serializes the whole body
 * into requestBody once. writeBody later only writes those stored bytes, so nothing is sent if
 * submit was never called or got two null lists. parseResponse fills createdChannels and
 * deletedChannelIds, which the getters return and which stay null until a response has been
 * parsed.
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
public class BatchModifyChannelsApi extends ApiRequest {
    private static final String TAG = CreateChannelApi.class.getSimpleName();
    String source = null;
    LinkedList<ChannelInfo2> createdChannels = null;
    LinkedList<String> deletedChannelIds = null;
    /**
     * Stamped into every channel entry of the body; when the caller passes an empty group it falls
     * back to the device token.
     */
    private String groupId = null;
    /**
     * Prepared JSON text; stays null until submitChannelChanges builds it, and writeBody sends
     * nothing while it is empty.
     */
    private String requestBody = null;

    public BatchModifyChannelsApi(RequestCallback callback) {
        super(callback);
        this.request = new BaseRequest("channel/batch-modify");
        this.apiName = "create-delete-channel";
        this.request.setMethod("POST");
        this.request.setCacheable(true);
        this.needsAuth = true;
    }

    public LinkedList<ChannelInfo2> getCreatedChannels() {
        return this.createdChannels;
    }

    public LinkedList<String> getDeletedChannelIds() {
        return this.deletedChannelIds;
    }

    public void submitChannelChanges(List<ChannelInfo2> createdChannels, List<ChannelInfo2> deletedChannels, String source, String groupId) {
        // With both lists null every field is left as it was, so a body prepared earlier is kept.
        if (createdChannels != null || deletedChannels != null) {
            this.source = source;
            this.groupId = groupId;
            // groupId is resolved before the arrays are built because buildChannelArray reads
            // this.groupId for each entry.
            if (TextUtils.isEmpty(this.groupId)) {
                this.groupId = CommonBusinessModule.getInstance().deviceToken;
            }
            try {
                JSONObject json = new JSONObject();
                // An absent or empty list leaves its key out, so a call with only deletions gives
                // a body holding just deleted_channels, and two empty lists give an empty object.
                if (createdChannels != null && createdChannels.size() > 0) {
                    JSONArray createdArray = buildChannelArray(createdChannels, true);
                    if (createdArray != null) {
                        json.put("created_channels", createdArray);
                    }
                }
                if (deletedChannels != null && deletedChannels.size() > 0) {
                    JSONArray deletedArray = buildChannelArray(deletedChannels, false);
                    if (deletedArray != null) {
                        json.put("deleted_channels", deletedArray);
                    }
                }
                if (json instanceof JSONObject) {
                    this.requestBody = NBSJSONObjectInstrumentation.toString(json);
                } else {
                    this.requestBody = json.toString();
                }
            } catch (JSONException e) {
            }
            LogUtils.e2(TAG, "full req body: \n" + this.requestBody);
        }
    }

    /**
     * Entries with a channel id are sent by id. Entries without one are sent by name when creating
     * and dropped when deleting. For example, deleting [A with id x, B without id] yields
     * [{channel_id: x, group_id}]. Any exception discards the whole array, so the caller leaves
     * that key out of the body.
     */
    private JSONArray buildChannelArray(List<ChannelInfo2> channels, boolean create) {
        if (channels == null || channels.size() < 1) {
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (ChannelInfo2 info : channels) {
                if (info != null) {
                    JSONObject json = new JSONObject();
                    if (TextUtils.isEmpty(info.channelId)) {
                        if (!create) {
                            continue;
                        } else {
                            json.put("name", info.name);
                        }
                    } else {
                        json.put("channel_id", info.channelId);
                    }
                    json.put("group_id", this.groupId);
                    array.put(json);
                }
            }
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                int i;
                // Created channels come back as full objects parsed by ChannelInfo2.fromJson; each
                // block has its own try, so a failure in one does not stop the other.
                JSONArray array = json.getJSONArray("created_channels");
                int count = array != null ? array.length() : 0;
                this.createdChannels = new LinkedList();
                for (i = 0; i < count; i++) {
                    this.createdChannels.add(ChannelInfo2.fromJson((JSONObject) array.get(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d2(TAG, "parse user channels failed");
            }
            try {
                JSONArray array = json.getJSONArray("deleted_channels");
                // If deleted_channels is missing, getJSONArray throws before this list is created,
                // and deletedChannelIds keeps its previous value. Otherwise only channel_id is
                // kept from each returned object.
                this.deletedChannelIds = new LinkedList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = (JSONObject) array.get(i);
                    if (info != null) {
                        this.deletedChannelIds.add(info.optString("channel_id"));
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected int writeBody(OutputStream out) throws ExecutionLimitException {
        // Writes nothing and reports 0 bytes when no body was prepared.
        if (TextUtils.isEmpty(this.requestBody)) {
            return 0;
        }
        return writeBytes(out, this.requestBody.getBytes());
    }
}

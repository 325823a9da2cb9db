/*
 * Turns a push notification, given either as JSON or as a string map, into one payload object, and
 * serializes a subset of it back to JSON for reporting. Both parsers read the common fields first,
 * then build ReportParams and use its resourceType to pick extra fields: the channel name for
 * "channel", comment and reply ids for "comment_reply", and the sender id for "normal".
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PushPayload implements Serializable{
    public String docId = null;
    public String summary = null;      //推送内容
    public String title = null;      //推送标题
    public int badge = 0;
    public boolean soundEnabled = true;
    public String type = null;
    public int pushType = 0;
    public String imageUrl = null;
    public ReportParams params = null;
    public String channelName = null;

    public String commentId = null;
    public String replyId = null;
    public String fromId = null;
    /**
     * Stays 0 when the source omits it.
     */
    public int titleSn =0; // 同样title的次数
    public int extra = 0;


    /**
     * The outer object may carry the data under "payload" or at its top level; either way,
     * ReportParams is built from the outer object.
     */
    public static PushPayload fromJson(JSONObject object) {
        if (object == null) return null;

        PushPayload newPayload = new PushPayload();
        try {
            JSONObject payloadContent = object.optJSONObject("payload");
            if(payloadContent ==null){
                payloadContent = object;
            }
            newPayload.type = payloadContent.optString("rtype");
            newPayload.docId = payloadContent.optString("rid");
            // getJSONObject throws when "aps" is missing; the catch below then returns the payload
            // with only type and docId filled and everything else at its default.
            JSONObject aps = payloadContent.getJSONObject("aps");
            newPayload.title = aps.optString("title");
            newPayload.summary = aps.optString("alert");
            newPayload.badge = aps.optInt("badge", 0);
            // Sound stays on unless aps.sound is exactly "no.sound".
            if (TextUtils.equals("no.sound", aps.optString("sound"))) {
                newPayload.soundEnabled = false;
            }
            newPayload.pushType = aps.optInt("template");
            newPayload.imageUrl = aps.optString("img_url");
            newPayload.titleSn = payloadContent.optInt("title_sn");

            newPayload.params = ReportParams.fromJson(object);
            if ("channel".equalsIgnoreCase(newPayload.params.resourceType)) {
                newPayload.channelName = aps.optString("channel_name");
            } else if("comment_reply".equalsIgnoreCase(newPayload.params.resourceType)){
                newPayload.commentId = payloadContent.optString("comment_id");
                newPayload.replyId = payloadContent.optString("reply_id");
            } else if("normal".equalsIgnoreCase(newPayload.params.resourceType)){
                newPayload.fromId = payloadContent.optString("from_id");
            }

        } catch (JSONException e) {
        }
        return newPayload;
    }

    /**
     * The map keys differ from the JSON ones ("rType", "docid", a top-level "title"), and the
     * summary comes from detail. The template value must be a numeric string, because
     * Integer.valueOf throws on null or bad text and nothing here catches it.
     */
    public static PushPayload fromMap(Map<String, String> map, String detail) {

        PushPayload newPayload = new PushPayload();

        newPayload.type = map.get("rType");
        newPayload.pushType = Integer.valueOf(map.get("template"));
        newPayload.imageUrl = map.get("img_url");
        newPayload.title = map.get("title");
        newPayload.summary = detail;
        newPayload.docId = map.get("docid");
        // A missing title_sn keeps 0 and an empty one parses as "0"; "3" gives 3.
        if (null != map.get("title_sn")) {
            newPayload.titleSn = Integer.valueOf(TextUtils.isEmpty(map.get("title_sn")) ? "0" : map.get("title_sn"));
        }

        newPayload.params = ReportParams.fromMap(map);
        if ("channel".equalsIgnoreCase(newPayload.params.resourceType)) {
            newPayload.channelName = map.get("channel_name");
        } else if("comment_reply".equalsIgnoreCase(newPayload.params.resourceType)){
            newPayload.commentId = map.get("comment_id");
            newPayload.replyId = map.get("reply_id");
        } else if("normal".equalsIgnoreCase(newPayload.params.resourceType)){
            newPayload.fromId = map.get("from_id");
        }

        return newPayload;
    }

    @Override
    public String toString() {
        // Returns "" when params is null, and null if building the JSON fails.
        String reportBody = "";
        if(params==null){
            return reportBody;
        }
        // JSONObject.put with a null value removes the key, so unset string fields are left out of
        // the report body, while template is always written.
        JSONObject object = new JSONObject();
        reportBody = null;
        try {
            object.put("rid", docId);
            object.put("channel_name", channelName);
            object.put("from_id", fromId);
            object.put("comment_id", commentId);
            object.put("reply_id", replyId);

            object.put("rtype", type);
            object.put("rstype", params.resourceType);
            object.put("title", title);
            object.put("desc", summary);
            object.put("template", pushType);
            reportBody = NBSJSONObjectInstrumentation.toString(object);
        } catch (Exception e) {
        }
        return reportBody;
    }
}

/*
 * Loads one page of feedback messages from feedback/get-feedback and parses the feedback array
 * into FeedbackMessage objects that getFeedbacks returns.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListRequest extends ApiRequest {
    private ArrayList<FeedbackMessage> feedbacks;

    public FeedbackListRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("feedback/get-feedback");
        apiName = "getFeedbackList";
    }

    /**
     * Only one cursor is sent: gtMsgId wins when non-empty, otherwise ltNtfId, and neither when
     * both are empty; count is always added.
     */
    public void setPaging(String gtMsgId, String ltNtfId, int count) {
        if (!TextUtils.isEmpty(gtMsgId))
            request.putParam("gt_msgid", gtMsgId);
        else if (!TextUtils.isEmpty(ltNtfId))
            request.putParam("lt_ntfid", ltNtfId);
        request.putParam("count", count);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                JSONArray arr = json.getJSONArray("feedback");
                // An empty array returns before the list is created, so getFeedbacks then yields
                // null, the same as when the feedback key is missing and getJSONArray throws.
                if (arr == null || arr.length() == 0)
                    return;
                feedbacks = new ArrayList<FeedbackMessage>(arr.length()+5);
                for (int i = 0; i < arr.length(); i++) {
                    FeedbackMessage msg = FeedbackMessage.parse(arr.getJSONObject(i));
                    // Entries that parse to null are dropped; a JSONException part way keeps the
                    // messages already added.
                    if (msg != null)
                        feedbacks.add(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<FeedbackMessage> getFeedbacks() {
        return feedbacks;
    }
}

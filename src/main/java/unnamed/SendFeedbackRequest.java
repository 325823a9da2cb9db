/*
 * Posts user feedback to feedback/send-feedback and parses the feedback entry returned in the
 * reply. setContent must be called before the body is written, since buildBody merges text into
 * the extraInfo JSON at write time.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SendFeedbackRequest extends ApiRequest {

    private String text;
    private String extraInfo;
    private FeedbackMessage feedback;

    public SendFeedbackRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("feedback/send-feedback");
        apiName = "sendFeedback";
        request.setMethod("POST");
        request.setCacheable(true);
        needsAuth = true;
    }

    /**
     * Only stores the values; nothing is serialized until writeBody.
     */
    public void setContent(String text, String extraInfo) {
        this.text = text;
        this.extraInfo = extraInfo;
    }

    @Override
    protected int writeBody(OutputStream stream) {
        String data = buildBody();
        return writeBytes(stream, data.getBytes());
    }

    /**
     * extraInfo is parsed as a JSON object and text is put under the text key, replacing any text
     * already there; if either step throws JSONException, the body is the empty string.
     */
    private String buildBody() {
        String result = "";
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(extraInfo);
            jsonObject.put("text", text);
            result = NBSJSONObjectInstrumentation.toString(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                // A reply without a feedback object throws, which is only printed, leaving
                // getFeedback null.
                JSONObject feedbackObj = json.getJSONObject("feedback");
                if (feedbackObj != null) {
                    feedback = FeedbackMessage.parse(feedbackObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public FeedbackMessage getFeedback() {
        return feedback;
    }
}

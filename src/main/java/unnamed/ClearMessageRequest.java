/*
 * Request to message/clear-message whose parameters name the messages to clear; the reply is not
 * read.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ClearMessageRequest extends ApiRequest {

    public ClearMessageRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("message/clear-message");
        apiName = "clearMessage";
    }

    @Override
    protected void parseResponse(JSONObject json) {

    }

    /**
     * The message id itself is the parameter key and type its value, so each call adds one entry;
     * empty ids are skipped.
     */
    public void clear(String msgId, int type) {
        if (!TextUtils.isEmpty(msgId))
            request.putParam(msgId, type);
    }
}

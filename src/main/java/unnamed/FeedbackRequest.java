/*
 * Sends user feedback as a form-encoded POST to proxy/feedback, with authentication and caching
 * turned on. Callers set the text and username through setFeedback, and optionally a document and
 * channel through setDocInfo, before the request runs. writeBody builds and writes the body. If
 * the request is aborted, the same body is rebuilt and stored as a pending operation under the
 * same path and URL.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;

import org.json.JSONObject;

@NBSInstrumented
public class FeedbackRequest extends ApiRequest {
    String feedback = null;
    String username = null;
    String docId = null;
    String channelId = null;
    String body = null;

    public FeedbackRequest(RequestCallback r) {
        super(r);
        request = new BaseRequest("proxy/feedback");
        apiName = "feedback";
        request.setMethod("POST");
        request.setCacheable(true);
        needsAuth=true;
        cacheEnabled = true;
    }

    public void setFeedback(String f, String u) {
        feedback = f;
        username = u;
    }

    public void setDocInfo(String id, String chId) {
        docId = id;
        channelId = chId;
    }

    @Override
    protected int writeBody(OutputStream os) {
        // The built body is kept in the body field as well as written out.
        body = buildBody();
        return writeBytes(os, body.getBytes());
    }
    private String buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("feedback=");
        // Feedback and username are URI-encoded, while docId and channelId are appended exactly as
        // given.
        sb.append(Uri.encode(feedback));
        sb.append("&username=");
        sb.append(Uri.encode(username));

        // The user id is read from the cached account each time the body is built, so the value
        // can differ between writeBody and onAbort.
        UserInfo ui = GlobalDataCache.getInstance().getAccount();
        sb.append("&userid=");
        sb.append(ui.userId);
        if (!TextUtils.isEmpty(docId)) {
            sb.append("&docid=");
            sb.append(docId);
        }
        if (!TextUtils.isEmpty(channelId)) {
            sb.append("&channel_id=");
            sb.append(channelId);
        }
        sb.append("&source=android" + AppChannelUtil.getAppVersion());
        sb.append("&appid=design");
        return sb.toString();
    }

    @Override
    protected void parseResponse(JSONObject data) {
        LogUtils.v("feedback", "feedback response:" + (data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString()));
    }

    @Override
    protected void onAbort() {
        if (cacheEnabled) {
            // Rebuilds the body instead of reading the body field, so this works even if writeBody
            // never ran.
            DocStore.addPendingOperationReplacing("proxy/feedback", request.buildUrl(), buildBody(), false);
        }
    }
}

/*
 * Sends a POST to the user-info endpoint with a JSON body built by setProfileParams, and keeps the
 * following and follower counts read from the reply. setProfileParams should run before the
 * request is sent, because writeBody only writes the stored string and writes nothing while it is
 * still null. parseResponse receives the reply object and leaves both counts at 0 when it is null.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user's utk and intro as a JSON body, and reads follower and following counts from the
 * reply.
 */
@NBSInstrumented
public class UserIntroRequest extends ApiRequest {
    /**
     * Both counts stay 0 until a non-null reply is parsed, and optInt also gives 0 when a key is
     * missing or not numeric.
     */
    private int followingCount = 0;
    private int followerCount = 0;
    /**
     * Holds the serialized JSON text; it is null until setProfileParams runs, and each call
     * replaces it.
     */
    private String body;

    public UserIntroRequest(RequestCallback c) {
        super(c);
        this.request = new BaseRequest("user/user-info");
        this.apiName = "user-info";
        this.postMode = true;
        this.request.setMethod("POST");
        this.request.setCacheable(true);
    }

    public void setProfileParams(String utk, String intro) {
        JSONObject jsonObject = new JSONObject();
        // Putting string keys cannot really fail here, so the exception is ignored.
        try {
            // Under JSONObject.put, a null utk or intro removes the key instead of storing a JSON
            // null, so the body may lack that field.
            jsonObject.put("utk", utk);
            jsonObject.put("intro", intro);
        } catch (JSONException e) {
        }
        body = NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    @Override
    protected void parseResponse(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }
        this.followingCount = jsonData.optInt("following_count");
        this.followerCount = jsonData.optInt("follower_count");
    }

    @Override
    protected int writeBody(OutputStream out) throws ExecutionLimitException {
        int writeLen = 0;
        // An empty or missing body writes 0 bytes.
        if (!TextUtils.isEmpty(body)) {
            // Uses the platform default charset.
            writeLen = writeBytes(out, body.getBytes());
        }
        // Returns the byte count reported by writeBytes, or 0 when the body is empty or missing.
        return writeLen;
    }
}

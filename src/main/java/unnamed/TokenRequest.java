/*
 * Posts the device id and a signature built from the account user id and device id to user/token
 * as a JSON body, then reads the token from the response. Authentication, caching and the
 * ad-version flag are set at construction.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.util.SignUtil;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TokenRequest extends ApiRequest {
    private String token;

    public TokenRequest(RequestCallback r) {
        super(r);
        request = new BaseRequest("user/token");
        apiName = "token";
        request.setMethod("POST");
        request.setCacheable(true);
        request.setWithAdVersion(true);
        needsAuth = true;
    }

    @Override
    protected void parseResponse(JSONObject data) {
        if (data != null) {
            // optString yields an empty string when token is absent, so getToken returns null only
            // before any response with data.
            token = data.optString("token");
        }
    }
    public String getToken() {
        return token;
    }

    @Override
    protected int writeBody(OutputStream os) throws ExecutionLimitException {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", DeviceIdentity.getAndroidId());
            // The user id is read from the cached account each time the body is written.
            json.put("token", SignUtil.sign(HipuApplication.getInstanceApplication(),
                    GlobalDataCache.getInstance().getAccount().userId, DeviceIdentity.getAndroidId()));
        } catch (JSONException e) {
            // A failing put is only logged, so the body may lack the keys that were not yet added.
            e.printStackTrace();
        }
        // The body bytes use the platform default charset.
        byte[] buf = (json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()).getBytes();
        return writeBytes(os, buf);
    }
}

/*
 * Posts device and account details to a matching endpoint and reads back a match flag, a deep
 * message and the match data. The constructor sets up a cacheable POST to a caller-given URL with
 * cookies off. buildPostBody must run before sending, since writeBody writes nothing while
 * postBody is empty. parseResponse fills the fields only when a result object is present, so
 * otherwise isMatch stays false and the getters return null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DeepShareMatchRequest extends ApiRequest {
    private String TAG = "DeepShareMatchApi";
    private JSONObject matchData;
    private boolean isMatch;
    private String deepMessage;
    private String uid;
    private String userId;
    private String wuid;
    WeakReference<Context> contextRef = null;
    private String postBody = null;


    public DeepShareMatchRequest(String url,
                                 RequestCallback callback) {
        super(callback);
        this.request = new BaseRequest("");
        this.apiName = "match";
        this.request.setFullUrl(url);
        this.cacheEnabled = true;
        this.request.setMethod("POST");
        this.postMode = true;
        this.request.setCacheable(true);
        this.cookieEnabled = false;
    }

    /**
     * Returns the number of bytes written, with 0 standing for an empty body.
     */
    @Override
    protected int writeBody(OutputStream stream) throws
        ExecutionLimitException {
        return !TextUtils.isEmpty(this.postBody) ? writeBytes
            (stream, this.postBody.getBytes()) : 0;
    }

    /**
     * The body carries the account user id, a fixed android platform tag, the OS release, the
     * device model and the client IP from AdActionHelper; a JSONException leaves postBody as it
     * was.
     */
    public void buildPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("userId",
                String.valueOf(GlobalDataCache.getInstance().getAccount().userId));
            body.put("platform", "android");
            body.put("osVersion", android.os.Build.VERSION.RELEASE);
            body.put("deviceName", Build.MODEL);
            body.put("userIp", AdActionHelper.clientIp);

            postBody = NBSJSONObjectInstrumentation.toString(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            Log.d(TAG,
                NBSJSONObjectInstrumentation.toString(json));
            try {
                JSONObject resultJson = json.optJSONObject("result");
                if (resultJson != null) {
                    // matchData keeps the whole data object for getMatchData, while the fields
                    // below are read from that same object.
                    matchData = resultJson.optJSONObject("data");
                    isMatch = resultJson.optBoolean("isMatch");
                    userId = resultJson.optString("userId");
                    JSONObject dataJson = resultJson.optJSONObject("data");
                    if(dataJson != null) {
                        wuid = dataJson.optString("wuid");
                        deepMessage = dataJson.optString("deep_message");
                        uid = dataJson.optString("uid");
                    }
                }
                LogUtils.d2(TAG, "data parse is OK");
            }catch (Exception e){
                LogUtils.d2(TAG, e.getMessage());
            }
        }
    }

    public boolean isMatch(){
        return this.isMatch;
    }
    public String getDeepMessage() {
        return this.deepMessage;
    }
    public JSONObject getMatchData(){ return  this.matchData; }
}

/*
 * Asks config/client-version for the newest client release, sending the platform, OS release,
 * brand and device id, and turns result.latest_version into an UpdateInfo that getUpdateInfo
 * returns.
 */
package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVersionRequest extends ApiRequest {
    private UpdateInfo latestVersion = null;

    public ClientVersionRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("config/client-version");
        apiName = "client-version";
        request.putParam("type", "android");
        request.putParam("appid", "design");
        request.putParam("android_version", Build.VERSION.RELEASE);
        request.putParam("android_brand", Build.BRAND);
        request.putParam("deviceid", DeviceIdentity.getDeviceId());
    }

    /**
     * Null until a reply has been parsed successfully.
     */
    public UpdateInfo getUpdateInfo(){return latestVersion;}

    @Override
    protected void parseResponse(JSONObject json) {
        // A missing result or latest_version object throws JSONException, which is only printed,
        // leaving latestVersion null.
        if (json != null) {
            try {
                JSONObject jo = json.getJSONObject("result");
                JSONObject newVer = jo.getJSONObject("latest_version");
                latestVersion = UpdateInfo.fromJson(newVer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

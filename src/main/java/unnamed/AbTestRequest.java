/*
 * Prepares a call to the config/abtest path with fixed type and appid values and the application's
 * push token sent as deviceid; the reply is not read.
 */
package unnamed;

import com.wellatro.news.HipuApplication;

import org.json.JSONObject;

public class AbTestRequest extends ApiRequest {

    public AbTestRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("config/abtest");
        apiName = "abtest";
        request.putParam("type", "android");
        request.putParam("appid", "design");
        request.putParam("deviceid", HipuApplication.getInstance().getPushToken());
    }

    /**
     * Left empty, so a successful reply stores nothing on this object.
     */
    @Override
    protected void parseResponse(JSONObject json) {

    }
}

/*
 * Binds a mobile number through user/binding-mobile2 with caller-supplied parameters; the reply
 * body is ignored, so callers see only what ApiRequest itself records.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * mobile bingding request
 */
public class MobileBindingRequest extends ApiRequest {

    public MobileBindingRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/binding-mobile2");
        apiName = "mobileBinding";
    }

    @Override
    protected void parseResponse(JSONObject json) {
    }

    public void addParamIfNotEmpty(String key, String value) {
        // Both key and value must be non-empty, e.g. ("code", "") adds nothing and raises no
        // error.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            request.putParam(key, value);
        }
    }

    public void addBooleanParam(String key, boolean value) {
        request.putParam(key, value);
    }
}

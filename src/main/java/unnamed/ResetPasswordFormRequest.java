/*
 * Sends a password-reset form to user/reset-password with caller-supplied parameters and ignores
 * the reply body.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * reset password form request
 */
public class ResetPasswordFormRequest extends ApiRequest {

    public ResetPasswordFormRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/reset-password");
        apiName = "reset-password";
    }

    public void addParamIfNotEmpty(String key, String value) {
        // Both key and value must be non-empty; otherwise the call does nothing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            request.putParam(key, value);
        }
    }

    public void addBooleanParam(String key, boolean value) {
        request.putParam(key, value);
    }

    @Override
    protected void parseResponse(JSONObject json) {
    }
}

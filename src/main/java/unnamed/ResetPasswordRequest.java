package unnamed;

import org.json.JSONObject;

/**
 * reset password
 */
public class ResetPasswordRequest extends ApiRequest {

    /**
     * No parameters are set here; setUsername must be called before executing.
     */
    public ResetPasswordRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/reset-password");
        apiName = "reset-password";
    }

    /**
     * set the user name
     * @param userName the user name
     */
    public void setUsername(String userName) {
        request.putParam("username", userName);
    }

    @Override
    protected void parseResponse(JSONObject json) {
    }
}

/*
 * Reuses AccountRequest but points it at the user/login path, and returns the userInfo field it
 * inherits.
 */
package unnamed;

/**
 * login request
 */
public class LoginRequest extends AccountRequest {
    @SuppressWarnings("unused")
    private static final String TAG = LoginRequest.class.getSimpleName();
    private String pendingUser = null;
    private String pendingPassword = null;

    public LoginRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request.setPath("user/login");
        apiName = "login";
    }

    @Override
    public UserInfo getUser() {
        return userInfo;
    }
}

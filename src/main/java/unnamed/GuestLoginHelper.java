/*
 * Signs in a guest identity that takes its name from DeviceIdentity.getGuestName and uses that
 * name as the password too. startGuestLogin clears the cached cookie and sends a GuestLoginRequest
 * to guestCallback, adding the application's preservedChannel and this helper's channel when they
 * are not empty. A successful request with a user reports 0 to the listener. Any other outcome
 * maps to a negative code sent through notifyErrorCode and reports a failed create_guest_result
 * event.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

public class GuestLoginHelper extends BaseLoginHelper {

    /**
     * Compared, ignoring case, with the server's error string to pick code -7.
     */
    private final String errorMessage = "解密TOK失败";
    /**
     * Set through setChannel; when not empty it is sent with setCityInfo.
     */
    String channel = null;

    public GuestLoginHelper(Activity context) {
        super(context);
        this.activity = context;
    }

    public void startGuestLogin(boolean refreshContent) {
        userInfo = createGuestInfo();

        if (userInfo == null) {
            notifyLoginFinished(false);
        } else {
            // Any cookie cached from an earlier session is cleared before the guest request goes
            // out.
            GlobalDataCache.getInstance().setCookie(null);
            loginGuest(userInfo.username, refreshContent);
        }
    }

    private UserInfo createGuestInfo() {
        UserInfo guestUserInfo = new UserInfo();
        guestUserInfo.username = DeviceIdentity.getGuestName();
        guestUserInfo.password = guestUserInfo.username;
        guestUserInfo.userType = 0;
        return guestUserInfo;
    }

    private void loginGuest(final String username, final boolean refreshContent) {
        LogUtils.e2("kestrel", "no guide login called once");
        GuestLoginRequest guestLoginRequest = new GuestLoginRequest(guestCallback);
        guestLoginRequest.setCredentials(username, refreshContent);

        if (!TextUtils.isEmpty(HipuApplication.getInstance().preservedChannel))
            guestLoginRequest.setKeywords(HipuApplication.getInstance().preservedChannel);
        if (!TextUtils.isEmpty(channel))
            guestLoginRequest.setCityInfo(channel);
        guestLoginRequest.execute();
    }

    RequestCallback guestCallback = new RequestCallback() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onResponse(RequestResult result) {
            if (result instanceof GuestLoginRequest) {
                GuestLoginRequest guestLoginRequest = (GuestLoginRequest) result;
                LogUtils.e2("kestrel", "no guide callback called once");
                // Stays -1 for a request-level failure, a successful API result without a user, or
                // any API error code other than 14 and 31.
                int code = -1;
                if (guestLoginRequest.getRequestStatus().isSuccessful()) {
                    String block_ip = guestLoginRequest.getAPIResult().getJsonObject().optString("blocked_ip");
                    String errorString = guestLoginRequest.getAPIResult().getErrorString();
                    LogUtils.v("GuestAccountUtil", "block_ip==" + block_ip);
                    LogUtils.v("GuestAccountUtil", "api.getAPIResult().isSuccessful()==" + guestLoginRequest.getAPIResult().isSuccessful());
                    LogUtils.v("GuestAccountUtil", "api.getAPIResult().getErrorCode()==" + guestLoginRequest.getAPIResult().getErrorCode());
                    LogUtils.v("GuestAccountUtil", "api.getAPIResult().getErrorString()===" + errorString);
                    if (guestLoginRequest.getAPIResult().isSuccessful()) {
                        ExperimentConfigManager.getInstance().requestConfig();
                        if (guestLoginRequest.getUser() != null) {
                            if (activity != null) {
                                ReportTracker.reportEventPair(activity, "create_guest_result", "result", "success");
                            }
                            // The return skips the failure code and the failed event below.
                            notifyLoginFinished(true);
                            return;
                        }
                    } else {
                        // Error 14 splits three ways: -5 when blocked_ip is present, -7 when the
                        // error text matches errorMessage, otherwise -6; error 31 gives -4.
                        if (guestLoginRequest.getAPIResult().getErrorCode() == 14) {
                            if (!TextUtils.isEmpty(block_ip)) {
                                code = -5;
                            } else if (errorMessage.equalsIgnoreCase(errorString))
                                code = -7;
                            else
                                code = -6;
                        } else if (guestLoginRequest.getAPIResult().getErrorCode() == 31) {
                            code = -4;
                        }
                    }
                }

                notifyErrorCode(code);
                if (activity != null) {
                    ReportTracker.reportEventPair(activity, "create_guest_result", "result", "failed");
                }
            }
        }
    };

    /**
     * Reached through taskCallback's RegisterRequest path, not guestCallback; it replaces the
     * password with AccountRequest.hashPassword of the lower-cased name and the name, then signs
     * in with it.
     */
    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        this.userInfo = userInfo;
        userInfo.password = AccountRequest.hashPassword(userInfo.username.toLowerCase(), userInfo.username);
        loginWithPassport(userInfo, false);
    }

    @Override
    protected void onLoginFailed(int code) {

    }

    /**
     * Left empty, so a failed RegisterRequest result here neither stores the code nor notifies the
     * listener.
     */
    @Override
    protected void onLoginError(int i) {

    }

    @Override
    protected void onXiaomiLoginResult(OtherAccountLoginRequest api) {

    }

    public void setChannel(String city) {
        this.channel = city;
    }
}

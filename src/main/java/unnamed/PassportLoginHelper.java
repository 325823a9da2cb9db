/*
 * After a successful registration this helper signs in again with refreshContent true. Error 245
 * from onPassportLoginError goes to a PassportErrorListener when one was given, or else to the
 * LoginListener with the raw code.
 */
package unnamed;

import android.app.Activity;

public class PassportLoginHelper extends BaseLoginHelper {

    private PassportErrorListener callback;

    public PassportLoginHelper(Activity context, PassportErrorListener callback) {
        super(context);
        this.activity = context;
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        this.userInfo = userInfo;
        loginWithPassport(userInfo, true);
    }

    @Override
    protected void onLoginFailed(int code) {

    }

    @Override
    protected void onXiaomiLoginResult(OtherAccountLoginRequest api) {

    }

    /**
     * The error listener takes precedence; the LoginListener is used only when no callback was
     * passed to the constructor.
     */
    @Override
    protected void onPassportLoginError(LoginRequest loginApi) {
        if(callback != null)
        {
            callback.onPassportError(loginApi);
        }
        else if(loginListener != null){
            loginListener.onLoginFinished(loginApi.getAPIResult().getErrorCode());
        }
    }

    public interface PassportErrorListener {
        void onPassportError(LoginRequest loginApi);
    }
}

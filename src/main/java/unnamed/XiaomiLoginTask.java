/*
 * A login helper whose start, startLogin and startAuth all lead to the same check. An unsupported
 * device or a missing activity posts failure code -1 to the main thread. onLoginSuccess passes the
 * user on to loginWithXiaomiToken. onXiaomiLoginResult then saves the returned account and reports
 * the outcome.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.auth.XiaomiAuthUtil;

/**
 * Sign-in with a Xiaomi account. The Xiaomi account service hands out a token that is then
 * exchanged for an app account (loginWithXiaomiToken). Where the device has no Xiaomi account
 * service the listener gets -1, posted on the main thread as the service's own answer would be.
 */
public class XiaomiLoginTask extends BaseLoginHelper {

    /**
     * Bound to the main looper, so the failure callback runs on the UI thread whatever thread
     * called startAuth.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public XiaomiLoginTask(Activity context) {
        super(context);
    }

    public void start() {
        startAuth();
    }

    public void startLogin() {
        startAuth();
    }

    public void startAuth() {
        if (activity == null || !XiaomiAuthUtil.isServiceSupport(activity.getApplicationContext())) {
            // Posting instead of calling directly makes the failure arrive only after startAuth
            // has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLoginFailed(-1);
                }
            });
        }
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        this.userInfo = userInfo;
        // userInfo is stored before the token exchange begins.
        loginWithXiaomiToken(userInfo);
    }

    @Override
    protected void onLoginFailed(int code) {
        errorCode = code;
        notifyLoginFinished(false);
    }

    @Override
    protected void onXiaomiLoginResult(OtherAccountLoginRequest api) {
        UserInfo user = api.getUser();
        // A response without a user counts as a failed login; errorCode is left unchanged here.
        if (user == null) {
            notifyLoginFinished(false);
            return;
        }
        // The account is saved and put into the global cache before listeners hear of success, so
        // they can read it.
        user.save();
        GlobalDataCache.getInstance().setAccount(user);
        notifyLoginFinished(true);
    }
}

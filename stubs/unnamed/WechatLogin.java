// Stand-in for the sign-in with the code the WeChat SDK returns: no code ever arrives (WechatApi), and a
// login asked for anyway is refused (-1).
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Sign-in with the code WeChat returns. WeChat cannot run here (see WechatApi), so no code ever
 * arrives; this plain stand-in reports failure (-1) to the listener if it is asked anyway.
 */
public class WechatLogin extends BaseLoginHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public WechatLogin(Activity context) {
        super(context);
    }

    public void loginWithCode(String code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLoginFailed(-1);
            }
        });
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        notifyLoginFinished(true);
    }

    @Override
    protected void onLoginFailed(int code) {
        errorCode = code;
        notifyLoginFinished(false);
    }

    @Override
    protected void onXiaomiLoginResult(OtherAccountLoginRequest api) {
    }
}

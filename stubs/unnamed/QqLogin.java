// Stand-in for the QQ open SDK's sign-in (Tencent.login behind the app's login helper): every login or
// authorisation is refused (-1), as the SDK answers when QQ is missing.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Sign-in with QQ. The QQ SDK cannot run here (see stubs/com/tencent/tauth), so this is a plain
 * stand-in: every login or authorisation reports failure (-1) to the listener, posted on the main
 * thread as the SDK's own answer would be.
 */
public class QqLogin extends BaseLoginHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public QqLogin(Activity context) {
        super(context);
    }

    public void login() {
        refuse();
    }

    public void startAuth() {
        refuse();
    }

    private void refuse() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLoginFailed(-1);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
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

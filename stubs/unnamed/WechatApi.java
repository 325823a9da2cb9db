// Stand-in for the WeChat SDK's authorisation (SendAuth behind the app's login): WeChat is not installed,
// so every login answers onError (not installed).
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts a WeChat authorisation and holds the listeners its answer goes to. WeChat is not
 * installed here (see stubs/com/tencent/mm), so this plain stand-in answers the login listener
 * with onError, posted on the main thread.
 */
public class WechatApi {

    /** WeChat's answer when it cannot take the request (not installed). */
    public static final int ERROR_NOT_INSTALLED = -5;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static WechatLoginListener loginListener;
    private static WechatAuthFailCallback authFailCallback;

    public interface WechatLoginListener {
        void onSuccess(String code);

        void onError(int errorCode);
    }

    public interface WechatAuthFailCallback {
        void onAuthFailed();
    }

    public static WechatLoginListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(WechatLoginListener listener) {
        loginListener = listener;
    }

    public static WechatAuthFailCallback getAuthFailCallback() {
        return authFailCallback;
    }

    public static void setAuthFailCallback(WechatAuthFailCallback callback) {
        authFailCallback = callback;
    }

    public static void startLogin(WechatLoginListener listener) {
        loginListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onError(ERROR_NOT_INSTALLED);
                }
            }
        });
    }
}

// Stand-in for the Tencent Weibo SDK's authorisation and sharing: there is never a valid token, every
// authorisation fails and a share is not sent.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Tencent Weibo authorisation and sharing. The Tencent Weibo SDK cannot run here (see
 * stubs/com/tencent/weibo), so this is a plain stand-in: there is never a valid token,
 * authorisation reports onAuthFailed, and a share is not sent (false, and a null result to the
 * callback, which callers treat as failure).
 */
public class TencentWeiboHelper {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface AuthCallback {
        void onAuthPassed();

        void onAuthFailed();
    }

    public static boolean isTokenValid() {
        return false;
    }

    public static boolean isAuthorized() {
        return false;
    }

    public static boolean isLoggedIn(Context context) {
        return false;
    }

    public static void logout(Context context) {
    }

    public static void authorize(Activity activity, final AuthCallback callback, int requestCode) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthFailed();
            }
        });
    }

    public static boolean shareWeibo(String text, String imageUrl, final HttpCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null);
                }
            });
        }
        return false;
    }

    public static boolean share(String text, String imageUrl, HttpCallback callback) {
        return shareWeibo(text, imageUrl, callback);
    }
}

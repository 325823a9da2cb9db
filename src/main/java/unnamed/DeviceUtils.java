/*
 * Posts Weibo statuses for the current account, using the access token stored in the account's
 * binding 0. shareToWeibo checks that binding, falls back to defaultCallback when no callback is
 * given, and picks text-only or text-with-image-URL posting. Each post method builds its
 * parameters and sends an asynchronous POST through the instance's AsyncWeiboRunner. Every post
 * method hands its response to the same requestListener, which maps it to 0, -1 or -2. That code
 * then goes to the instance's callback. isWeiboAuthorized makes the same binding check as
 * shareToWeibo without sending anything.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Receives 0 on success and -1 on failure. It receives -2 when the response carries one of
     * three error codes, after the listener has cleared the account's bind state.
     */
    public interface WeiboSendCallback {
        void onShareResult(int result);
    }

    /**
     * Used when shareToWeibo gets a null callback. On 0 it shows a success toast. On -1 it shows
     * the failure toast. On -2 it shows the failure toast, sets the bind state to 0 and saves the
     * account. Any other value does nothing.
     */
    private static WeiboSendCallback defaultCallback = new WeiboSendCallback() {

        @Override
        public void onShareResult(int result) {
            Application context = HipuApplication.getInstanceApplication();
            switch (result) {
                case 0:
                    // The flag is cleared after the toast, so the next success shows the share
                    // message instead of the bind message.
                    if (HipuApplication.isBindSuccess) {
                        ToastUtils.showToast(context.getString(R.string.bind_success), true);
                        HipuApplication.isBindSuccess = false;
                    } else {
                        ToastUtils.showToast(context.getString(R.string.share_success), true);
                    }
                    break;
                case -1:
                    ToastUtils.showToastRes(R.string.share_fail, false);
                    break;
                case -2:
                    ToastUtils.showToastRes(R.string.share_fail, false);
                    UserInfo info = GlobalDataCache.getInstance().getAccount();
                    info.setBindState(0);
                    info.save();
                    break;
            }
        }
    };

    /**
     * Each instance has its own runner, built on the application context.
     */
    AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(HipuApplication.getInstanceApplication());
    WeiboSendCallback callback = null;

    /**
     * 用户分享到微博的简易方法。
     * @return 是否已绑定微博，且分享事件已启动
     */
    public static boolean shareToWeibo(String cntText, String imgUrl, WeiboSendCallback callback) {
        // True only means binding 0 exists; the outcome arrives later through the callback. An
        // empty text with no image reports -1 to the callback before this returns true.
        boolean ret = false;
        UserInfo ai = GlobalDataCache.getInstance().getAccount();
        if (ai.hasBinding(0)) {
            if(callback == null){
                callback = defaultCallback;
            }
            DeviceUtils util = new DeviceUtils(callback);
            // A non-null imgUrl starting with "http" (which also covers "https") is sent
            // unchanged. Any other value is appended to the fixed image base, so "a.jpg" becomes
            // that base followed by "a.jpg".
            if (imgUrl != null) {
                if (imgUrl.startsWith("http")) {
                    util.postStatusWithUrl(cntText, imgUrl);
                } else {
                    util.postStatusWithUrl(cntText, "http://img.example/image/" + imgUrl);
                }
            } else {
                util.postStatus(cntText);
            }
            ret = true;
        }
        return ret;
    }

    public static boolean isWeiboAuthorized() {
        UserInfo ai = GlobalDataCache.getInstance().getAccount();
        if (ai.hasBinding(0)) {
            return true;
        }
        return false;
    }


    public DeviceUtils(WeiboSendCallback callback) {

        this.callback = callback;
    }

    /**
     * 发送图片和文字，发送可能不会立即成功。
     * 请等待WeiboSendCallback的返回值。
     * @param content 文字内容
     * @param bitmap 图片
     */
    public void postImage(String content, Bitmap bitmap) {
        // Has no empty-content or binding check: it reads the token from binding 0 directly, so
        // the account must already have that binding.
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("access_token", GlobalDataCache.getInstance().getAccount().getBinding(0).accessToken);
        params.put("status", content);
        params.put("pic", bitmap);
        weiboRunner.requestAsync("https://api.weibo.com/2/statuses/upload.json", params, "POST", requestListener);
    }

    public void postStatus(String content) {
        // Null or empty text never reaches the network; -1 is reported at once, on the calling
        // thread.
        if (TextUtils.isEmpty(content)) {
            if(callback != null){
                callback.onShareResult(-1);
            }
            return;
        }
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("access_token", GlobalDataCache.getInstance().getAccount().getBinding(0).accessToken);
        params.put("status", content);
        params.put("visible",0);
        weiboRunner.requestAsync("https://api.weibo.com/2/statuses/update.json", params, "POST", requestListener);
    }


    public void postStatusWithUrl(String content, String url) {
        // An empty URL, or one ending in "url=" with no value after it, falls back to a text-only
        // post. For example, "…?url=" posts only the content.
        if (TextUtils.isEmpty(url) || url.endsWith("url=")) {
            postStatus(content);
            return;
        }
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("access_token", GlobalDataCache.getInstance().getAccount().getBinding(0).accessToken);
        params.put("status", content);
        params.put("visible",0);
        params.put("url", url);
        weiboRunner.requestAsync("https://api.weibo.com/2/statuses/upload_url_text.json", params, "POST", requestListener);
    }

    /**
     * Shared by the instance's three post methods. Each response or exception ends in exactly one
     * callback call, if a callback is set.
     */
    RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String result) {
            // 发送请求成功，改变UI
            int ret = 0;
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(result);
                // A missing error_code counts as 0, so a plain status reply is reported as
                // success.
                int errorCode = json.optInt("error_code", 0);
                if (errorCode != 0) {
                    // These three codes give -2 and set the bind state to 0 in memory only. The
                    // default callback's -2 branch is what saves the account.
                    if(errorCode == 21315 || errorCode == 21327 || errorCode == 21332) {
                        ret = -2;
                        UserInfo ai = GlobalDataCache.getInstance().getAccount();
                        if (ai != null) {
                            ai.setBindState(0);
                        }
                    } else {
                        LogUtils.e2("***", "post weibo response:" + result);
                        ret = -1;
                    }
                }
            } catch (Exception e) {
            }
            if (callback != null) {
                callback.onShareResult(ret);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            String weiboException = e.getMessage();
            // Starts at -1. It becomes -2 only when the exception message parses as JSON holding
            // one of the three codes; a null message stays -1.
            int ret = -1;
            if (weiboException != null) {
                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(weiboException);
                    if( json != null) {
                        int errorCode = json.optInt("error_code");
                        if( errorCode == 21315 || errorCode == 21327 || errorCode == 21332) {
                            ret = -2; //令牌失效或未绑定
                            UserInfo ai = GlobalDataCache.getInstance().getAccount();
                            if (ai != null)
                                ai.setBindState(0);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            if (callback != null) {
                callback.onShareResult(ret);
            }
        }
    };
}

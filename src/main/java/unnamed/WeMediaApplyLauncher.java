/*
 * Opens the web page for applying for a media account, logging the user in first when needed.
 * startWeMediaApply picks the route from the cached account: anonymous users get the login screen,
 * whose success callback opens the page, type-8 accounts get a refusal toast, and the rest go
 * straight to the page. openPublishPage appends the session cookie as an sid query parameter to
 * the configured URL.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.WmPublishWebActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;

/**
 * Open website to for wemedia apply.
 */
public class WeMediaApplyLauncher {
    private Context context;

    public WeMediaApplyLauncher(Context context) {
        this.context = context;
    }

    /**
     * Opens the page once login succeeds; a cancelled login does nothing.
     */
    IntentCallback loginListener = new IntentCallback() {
        @Override
        public void onIntentReceived(Intent data) {
            openPublishPage(context);
        }

        @Override
        public void onCancel() {
        }
    };

    public void startWeMediaApply(LoginPosition loginPosition) {
        // A null context makes the call do nothing.
        if (context == null) {
            return;
        }
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (userInfo.isAnonymous()) {
            NormalLoginActivity.launchActivityWithListener(context, loginListener, -1, loginPosition);
        } else if(userInfo.accountType == 8){ // weixin login
            ToastUtils.showToast(context.getResources().getString(R.string.wechat_accout_cannot_apply_wedia), false);
        } else {
            openPublishPage(context);
        }
    }

    private void openPublishPage(Context context) {
        String cookie = GlobalDataCache.getInstance().getCookie();
        if (cookie != null) {
            // Only the value is sent, e.g. JSESSIONID=abc123 becomes abc123.
            if (cookie.startsWith("JSESSIONID=")) {
                cookie = cookie.substring("JSESSIONID=".length());
            }
        } else {
            cookie = null;
        }
        StringBuilder builder = new StringBuilder();
        String publishPageUrl = BadgeState.getInstance().getWellaTroHaoUrl();
        Logger.assertTrue(!TextUtils.isEmpty(publishPageUrl), "一点号入驻url为空");
        // Picks the separator by whether the URL already has a query: a.html gets ?sid=,
        // a.html?x=1 gets &sid=.
        if (publishPageUrl.contains("?")) {
            builder.append("&sid=");
        } else {
            builder.append("?sid=");
        }
        builder.append(cookie);
        String urlWithSid = publishPageUrl + builder.toString();
        LogUtils.d("WeMediaAccountApplyUtil", "WmPublishWebActivity url" + urlWithSid);
        WmPublishWebActivity.launchActivity(context, urlWithSid);
    }
}

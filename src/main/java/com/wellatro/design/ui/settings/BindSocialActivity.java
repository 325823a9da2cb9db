/*
 * Shows the Sina and Tencent rows of a settings screen and lets the user bind or unbind each
 * account. onCreate builds the layout, wires swipe and click listeners, and calls updateBindStatus
 * to fill the two status texts. The listener and callback classes call back through the public
 * static entry points, which forward to the private bind, unbind, share and refresh methods. Sina
 * authorization runs through the weiboHelper field, which is created anew on each bind attempt.
 * Tencent authorization comes back through onActivityResult under request code 12345, after which
 * the status is redrawn. When the screen is opened with purpose "login", a successful bind can be
 * followed by an app-recommendation share.
 */
package com.wellatro.design.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.design.ui.widgets.SwipableVerticalLinearLayout;

import unnamed.BindSwipeListener;
import unnamed.SinaBindClickListener;
import unnamed.TencentBindClickListener;
import unnamed.BindWeiboAuthCallback;
import unnamed.SinaUnbindDialogListener;
import unnamed.TencentUnbindDialogListener;
import unnamed.TencentAuthListener;
import unnamed.ShareHelper;
import unnamed.ConfirmDialog;
import unnamed.AppFlags;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.Analytics;
import unnamed.TencentShareHelper;
import unnamed.WeiboHelper;

public class BindSocialActivity extends HipuBaseAppCompatActivity {
    private SwipableVerticalLinearLayout bindContainer;
    private View sinaBindView;
    private TextView sinaStatusText;
    private View tencentBindView;
    private TextView tencentStatusText;
    /**
     * Null until startSinaBind first runs. onActivityResult skips Sina results while it is null.
     */
    private WeiboHelper weiboHelper;
    /**
     * True only when the launching intent carries purpose "login". It gates both after-bind
     * shares.
     */
    private boolean fromLogin;

    // Entry points used by the listener and callback classes outside this package.
    public static boolean isSinaBound(BindSocialActivity activity) {
        return activity.checkSinaBound();
    }

    public static void requestSinaUnbind(BindSocialActivity activity) {
        activity.showSinaUnbindDialog();
    }

    public static void requestSinaBind(BindSocialActivity activity) {
        activity.startSinaBind();
    }

    public static void requestTencentUnbind(BindSocialActivity activity) {
        activity.showTencentUnbindDialog();
    }

    public static void requestTencentBind(BindSocialActivity activity) {
        activity.startTencentBind();
    }

    /**
     * Lets outside callbacks reach the helper of the latest Sina bind attempt. Returns null if no
     * attempt has been made.
     */
    public static WeiboHelper getWeiboHelper(BindSocialActivity activity) {
        return activity.weiboHelper;
    }

    public static void requestShareToSinaAfterBind(BindSocialActivity activity) {
        activity.shareToSinaAfterBind();
    }

    public static void refreshBindStatus(BindSocialActivity activity) {
        activity.updateBindStatus();
    }

    public static void requestShareToTencentAfterBind(BindSocialActivity activity) {
        activity.shareToTencentAfterBind();
    }

    /**
     * Redraws both status texts from the current state. It runs at the end of onCreate and after
     * every Tencent result, and outside callbacks reach it through refreshBindStatus. When Sina is
     * bound, its text turns gray while WeiboHelper.isUnbindLocked() is true, which is the same
     * case in which showSinaUnbindDialog shows nothing.
     */
    private void updateBindStatus() {
        if (checkSinaBound()) {
            sinaStatusText.setText(getString(R.string.bind_unbound));
            if (WeiboHelper.isUnbindLocked()) {
                sinaStatusText.setTextColor(getResources().getColor(R.color.text_gray));
            } else {
                sinaStatusText.setTextColor(getResources().getColor(R.color.link_text));
            }
        } else {
            sinaStatusText.setText(getString(R.string.bind_click_bind));
            sinaStatusText.setTextColor(getResources().getColor(R.color.link_text));
        }

        // The Tencent text only changes its string here. Its color is never set, so it keeps the
        // layout's color.
        if (TencentShareHelper.isBound(this)) {
            tencentStatusText.setText(getString(R.string.bind_unbound));
        } else {
            tencentStatusText.setText(getString(R.string.bind_click_bind));
        }
    }

    /**
     * Returns false when no account is cached. Otherwise the answer comes from account.isBound(0).
     */
    private boolean checkSinaBound() {
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        if (account != null) {
            return account.isBound(0);
        }
        return false;
    }

    private void startSinaBind() {
        // Expects a cached account, because account is read without a null check.
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        // Web binding needs the global flag off and the account's permission. For example,
        // disableWebBind false and isWebBindAllowed true gives startAuth(0). Every other
        // combination gives startAuth(1).
        boolean webBind = !AppFlags.disableWebBind && account.isWebBindAllowed();
        // A new helper on each attempt means a later onActivityResult reaches the helper of the
        // most recent attempt.
        weiboHelper = new WeiboHelper(this);
        weiboHelper.setAuthCallback(new BindWeiboAuthCallback(this, webBind));
        if (webBind)
            weiboHelper.startAuth(0);
        else
            weiboHelper.startAuth(1);
    }

    private void showSinaUnbindDialog() {
        // While the unbind is locked, calling this has no effect.
        if (!WeiboHelper.isUnbindLocked()) {
            // This method only asks for confirmation. The unbinding itself is left to
            // SinaUnbindDialogListener.
            new ConfirmDialog()
                    .setMessage(getString(
                            R.string.unbind_dialog_message,
                            getString(R.string.bind_sina_weibo)))
                    .setNegativeText(getString(R.string.cancel))
                    .setPositiveText(getString(R.string.ok))
                    .setListener(new SinaUnbindDialogListener(this))
                    .build(this).show();
        }
    }

    private void startTencentBind() {
        // The request code 12345 must match the check in onActivityResult so the result reaches
        // the Tencent branch.
        TencentShareHelper.authorize(this, new TencentAuthListener(this), 12345);
    }

    private void showTencentUnbindDialog() {
        // Unlike the Sina dialog, no lock is checked before this one is shown.
        new ConfirmDialog()
                .setMessage(getString(R.string.unbind_dialog_message,
                        getString(R.string.bind_tencent_weibo)))
                .setNegativeText(getString(R.string.cancel))
                .setPositiveText(getString(R.string.ok))
                .setListener(new TencentUnbindDialogListener(this)).build(this).show();
    }

    private void shareToSinaAfterBind() {
        // Nothing is shared unless the screen was opened from login. The event is tracked only
        // when ShareHelper.share returns true.
        if (fromLogin) {
            String content = HipuApplication.getInstance().getString(
                    R.string.share_app_message)
                    + "http://www.newsportal.example/l/shareX";
            String picUrl = "http://www.newsportal.example/img/app_share.jpg";
            if (ShareHelper.share(content, picUrl, null)) {
                Analytics.trackEvent("sendSinaWeiboAfterBind");
            }
        }
    }

    private void shareToTencentAfterBind() {
        // This is the Tencent counterpart of shareToSinaAfterBind, with the same login gate and
        // the same success-only tracking.
        if (fromLogin) {
            String content = HipuApplication.getInstance().getString(
                    R.string.share_app_message)
                    + "http://www.newsportal.example/l/shareX";
            String picUrl = "http://www.newsportal.example/img/app_share.jpg";
            if (TencentShareHelper.share(content, picUrl, null)) {
                Analytics.trackEvent("SendTencentWeiboAfterBind");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // nightMode is the inherited flag. The boolean returned by applyWindowStyle decides
        // whether the decor background gets painted.
        if (nightMode) {
            if (HipuApplication.applyWindowStyle(this, false)) {
                getWindow().getDecorView().setBackgroundColor(
                        getResources().getColor(R.color.panel_bg_nt));
            }
        } else {
            if (HipuApplication.applyWindowStyle(this, true)) {
                getWindow().getDecorView().setBackgroundColor(
                        getResources().getColor(R.color.panel_bg));
            }
        }

        // The layout choice reads the application's nightMode, not the inherited field used above.
        if (HipuApplication.getInstance().nightMode) {
            setContentView(R.layout.bind_social_night);
        } else
            setContentView(R.layout.bind_social);

        String purpose = null;
        Intent intent = getIntent();
        // Any purpose other than "login", or no purpose at all, leaves fromLogin false.
        purpose = intent.getStringExtra("purpose");
        if (purpose != null) {
            if (purpose.equals("login"))
                fromLogin = true;
        }

        bindContainer = (SwipableVerticalLinearLayout) findViewById(R.id.bind_container);
        bindContainer.setOnSwipingListener(new BindSwipeListener(this));

        sinaBindView = findViewById(R.id.bind_sina_weibo);
        sinaBindView.setOnClickListener(new SinaBindClickListener(this));

        sinaStatusText = (TextView) findViewById(R.id.txv_sina_status);

        tencentBindView = findViewById(R.id.bind_tencent_weibo);
        tencentBindView
                .setOnClickListener(new TencentBindClickListener(this));

        tencentStatusText = (TextView) findViewById(R.id.txv_tencent_status);

        // Must run after both status TextViews are looked up, because updateBindStatus writes to
        // them.
        updateBindStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK shows a toast and may share, and RESULT_CANCELED only shows a toast. Any
        // result code, other ones included, ends with a status refresh.
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.t3rd_auth_success),
                        Toast.LENGTH_SHORT).show();
                shareToTencentAfterBind();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.t3rd_auth_cancel),
                        Toast.LENGTH_SHORT).show();
            }
            updateBindStatus();
        } else if (requestCode == 32973) {
            // Results with request code 32973 are passed on only if a Sina bind created
            // weiboHelper.
            if (weiboHelper != null)
                weiboHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out-right exit animation and no enter animation.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}

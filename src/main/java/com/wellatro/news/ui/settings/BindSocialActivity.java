/*
 * A settings screen that shows whether Sina Weibo and Tencent Weibo are bound to the current
 * account, and lets the user bind or unbind each one. Tapping a row either starts a bind or opens
 * a confirm dialog to unbind. A Sina bind runs doBind on a pool thread through DoBindTask, and its
 * result comes back through a SinaWeiboLogin listener. A Tencent bind goes through
 * TencentWeiboHelper.authorize, which reports back either through a callback or through
 * onActivityResult. Each path ends in updateBindStatus so the labels match the new state. The
 * socialLoginHelper field is set in doBind, and onActivityResult reads it to forward Sina results.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppConfig;
import unnamed.BaseLoginHelper;
import unnamed.DeviceUtils;
import unnamed.GlobalDataCache;
import unnamed.ReportTracker;
import unnamed.SinaWeiboLogin;
import unnamed.TencentWeiboHelper;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.UserInfo;

public class BindSocialActivity extends HipuBaseAppCompatActivity {
    public static final int REQUEST_TENCENT_AUTH = 12345;

    /**
     * True only when the launching intent carries the extra "purpose" equal to "login"; this alone
     * enables the share posts after a successful bind.
     */
    private boolean loginPurpose;
    private TextView sinaStatusView;
    private TextView tencentStatusView;
    private SwipableVerticalLinearLayout swipeContainer;
    private View sinaWeiboView;
    private View tencentWeiboView;
    /**
     * Stays null until doBind first runs, so onActivityResult only forwards Sina results once a
     * bind has started.
     */
    private SinaWeiboLogin socialLoginHelper;

    static class DoBindTask {
        /**
         * Claimed atomically when a bind is queued, so a second quick tap is ignored while one is
         * pending or running.
         */
        private static AtomicBoolean bindRunning = new AtomicBoolean();
        private WeakReference<BindSocialActivity> activityRef;

        public DoBindTask(BindSocialActivity activity) {
            activityRef = new WeakReference<BindSocialActivity>(activity);
        }

        /**
         * If a bind is already queued or running, compareAndSet fails and the tap does nothing, so
         * two quick taps start one login.
         */
        public void execute() {
            if (!bindRunning.compareAndSet(false, true))
                return;

            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The activity may have been collected by the time the pool runs this. In that
                    // case nothing is bound and the flag is released.
                    if (activityRef == null || activityRef.get() == null) {
                        bindRunning.set(false);
                        return;
                    }
                    // The flag is already true from compareAndSet; it is released after doBind
                    // returns on the pool thread.
                    bindRunning.set(true);
                    activityRef.get().doBind();
                    bindRunning.set(false);
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        pageTag = "uiBindSocial";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_social);
        setTitleText(getString(R.string.bind_social_account));
        String purpose = getIntent().getStringExtra("purpose");
        if (purpose != null && purpose.equals("login")) {
            loginPurpose = true;
        }

        swipeContainer = (SwipableVerticalLinearLayout) findViewById(R.id.bind_container);
        swipeContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBack(null);
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });

        sinaWeiboView = findViewById(R.id.bind_sina_weibo);
        sinaWeiboView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A bound account that uses Sina as a direct login is refused an unbind with a
                // toast; otherwise a bound account gets the confirm dialog and an unbound one
                // starts a bind.
                if (isSinaBound()) {
                    if (SinaWeiboLogin.isDirectLogin()) {
                        ToastUtils.showToastRes(R.string.cannot_unBind_weibo, false);
                        return;
                    }
                    confirmUnbindSina();
                } else {
                    bindSinaWeibo();
                }
            }
        });

        sinaStatusView = (TextView) findViewById(R.id.txv_sina_status);

        tencentWeiboView = findViewById(R.id.bind_tencent_weibo);
        tencentWeiboView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TencentWeiboHelper.isLoggedIn(BindSocialActivity.this)) {
                    confirmUnbindTencent();
                } else {
                    bindTencentWeibo();
                }
            }
        });

        tencentStatusView = (TextView) findViewById(R.id.txv_tencent_status);
        updateBindStatus();
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Gives no enter animation and slides this screen out to the right; it must follow
        // super.onBackPressed to apply to this exit.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Bound rows show the bind_unbound string and unbound rows show bind_click_bind. The Sina
     * label turns gray when it is a direct login, matching the click handler, which refuses to
     * unbind it.
     */
    private void updateBindStatus() {

        if (isSinaBound()) {
            sinaStatusView.setText(getString(R.string.bind_unbound));
            if (SinaWeiboLogin.isDirectLogin())
                sinaStatusView.setTextColor(getResources().getColor(R.color.text_gray));
            else
                sinaStatusView.setTextColor(getResources().getColor(R.color.link_text));
        } else {
            sinaStatusView.setText(getString(R.string.bind_click_bind));
            sinaStatusView.setTextColor(getResources().getColor(R.color.link_text));
        }

        if (TencentWeiboHelper.isLoggedIn(this))
            tencentStatusView.setText(getString(R.string.bind_unbound));
        else
            tencentStatusView.setText(getString(R.string.bind_click_bind));

    }

    private boolean isSinaBound() {
        UserInfo userinfo = GlobalDataCache.getInstance().getAccount();
        // With no account cached, this counts as not bound; index 0 is the same slot that
        // confirmUnbindSina passes to unbind.
        return userinfo != null ? userinfo.isBound(0) : false;
    }

    private void bindSinaWeibo() {
        new DoBindTask(this).execute();
    }

    public void doBind() {
        final UserInfo accountInfo = GlobalDataCache.getInstance().getAccount();

        boolean directLogin = false;
        // A guest account logs in directly unless AppConfig.bindOnly is set. For example, a guest
        // with bindOnly false calls startLogin(0), and on success the activity returns RESULT_OK
        // with accountChanged set. A registered user calls startLogin(1) and sets no result.
        if (!AppConfig.bindOnly && accountInfo.isGuest())
            directLogin = true;
        socialLoginHelper = new SinaWeiboLogin(this);
        final boolean isDirect = directLogin;
        socialLoginHelper.setLoginListener(new BaseLoginHelper.LoginListener() {
            @Override
            public void onLoginFinished(int result) {
                // A nonzero result, or a helper that has been cleared, counts as failure; the
                // status is still refreshed so the row shows the current state.
                if (result != 0 || socialLoginHelper == null) {
                    ToastUtils.showToastRes(R.string.bind_weibo_failed, false);
                    updateBindStatus();
                    return;
                }
                if (isDirect) {
                    GlobalDataCache.getInstance().getAccount().notifyAccountChanged();
                    Intent data = new Intent();
                    data.putExtra("accountChanged", true);
                    setResult(Activity.RESULT_OK, data);
                }
                HipuApplication.isBindSuccess = true;
                shareAfterSinaBind();
                ToastUtils.showToastRes(R.string.bind_success, true);
                updateBindStatus();
            }
        });

        if (directLogin) {
            socialLoginHelper.startLogin(0);
        } else {
            socialLoginHelper.startLogin(1);
        }
    }

    private void confirmUnbindSina() {
        // Repeats the click handler's guard, so a direct-login Sina binding can never be unbound
        // from here.
        if (SinaWeiboLogin.isDirectLogin())
            return;
        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.unbind_dialog_message, getString(R.string.bind_sina_weibo)))
                .setLeftText(getString(R.string.cancel))
                .setRightText(getString(R.string.ok))
                .setListener(new SimpleDialog.SimpleDialogListener() {

                    @Override
                    public void onRightClick(Dialog dialog) {
                        UserInfo userinfo = GlobalDataCache.getInstance().getAccount();
                        // The change is saved before the refresh, so updateBindStatus reads the
                        // new unbound state from the cached account.
                        userinfo.unbind(0);
                        userinfo.save();
                        dialog.dismiss();
                        updateBindStatus();
                    }

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build(this)
                .show();
    }

    private void confirmUnbindTencent() {
        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.unbind_dialog_message, getString(R.string.bind_tencent_weibo)))
                .setLeftText(getString(R.string.cancel))
                .setRightText(getString(R.string.ok))
                .setListener(new SimpleDialog.SimpleDialogListener() {

                    @Override
                    public void onRightClick(Dialog dialog) {
                        TencentWeiboHelper.logout(BindSocialActivity.this);
                        dialog.dismiss();
                        updateBindStatus();
                    }

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build(this)
                .show();
    }

    private void bindTencentWeibo() {
        // REQUEST_TENCENT_AUTH is passed here so the matching branch of onActivityResult can
        // handle an authorization that returns as an activity result.
        TencentWeiboHelper.authorize(this, new TencentWeiboHelper.AuthCallback() {
            @Override
            public void onAuthPassed() {
                ToastUtils.showToastRes(R.string.t3rd_auth_success, false);
                HipuApplication.isBindSuccess = true;
                shareAfterTencentBind();
                updateBindStatus();
            }

            @Override
            public void onAuthFailed() {
                ToastUtils.showToastRes(R.string.t3rd_auth_failed, false);
                updateBindStatus();
            }
        }, REQUEST_TENCENT_AUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than OK or CANCELED shows no toast, but the labels are still
        // refreshed.
        if (requestCode == REQUEST_TENCENT_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showToast(getString(R.string.t3rd_auth_success), true);
                shareAfterTencentBind();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtils.showToast(getString(R.string.t3rd_auth_cancel), false);
            }
            updateBindStatus();
        } else if (requestCode == 32973) {
            if (socialLoginHelper != null)
                socialLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareAfterSinaBind() {
        if (loginPurpose) {
            // The event is reported only when shareToWeibo returns true, so a failed share leaves
            // no report.
            if (DeviceUtils.shareToWeibo(HipuApplication.getInstanceApplication().getString(R.string.share_app_message)+ "http://www.news-app.example/download", "http://static.news-app.example/img/app_share.jpg", null)) {
                // report
                ReportTracker.onEvent(this, "sendSinaWeiboAfterBind");
                UserActionReporter.reportActionPageId(
                        83,
                        pageEnumId,
                        "sendSinaWeiboAfterBind");
            }
        }
    }

    private void shareAfterTencentBind() {
        if (loginPurpose) {
            // Mirrors shareAfterSinaBind: it posts only for a login-purpose launch and reports
            // only when shareWeibo returns true.
            if (TencentWeiboHelper.shareWeibo( HipuApplication.getInstanceApplication().getString(R.string.share_app_message) + "http://www.news-app.example/download"
                    , "http://static.news-app.example/img/app_share.jpg",
                    null)) {
                // report
                ReportTracker.onEvent(this, "SendTencentWeiboAfterBind");
                UserActionReporter.reportActionPageId(
                        83,
                        pageEnumId,
                        "SendTencentWeiboAfterBind");
            }
        }
    }
}

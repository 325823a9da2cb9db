/*
 * Shows a sign-in screen that offers third-party logins run in-process and in-app login and
 * register screens launched for a result. Night mode and AppConfig.xiaomiOnlyMode pick the layout.
 * In-process logins report back through onLoginFinished. Launched screens and the third-party
 * authorization screens return through onActivityResult, which sends request codes 11101 and 32973
 * to the stored loginProvider. The account saved in onCreate is compared with the account after
 * login, and a changed user id clears account data and returns an "AccountChanged" extra; each
 * path that closes the screen sets a result first and slides out to the bottom.
 */
package com.wellatro.news.ui.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.settings.LoginActivity;
import com.wellatro.news.ui.settings.MobileLoginAcivity;
import com.wellatro.news.ui.settings.MobileRegisterActivity;
import com.wellatro.news.ui.settings.RegisterActivity;

import unnamed.AppConfig;
import unnamed.BaseLoginHelper;
import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.PrefsStore;
import unnamed.QqLogin;
import unnamed.ReportTracker;
import unnamed.SinaWeiboLogin;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.UserInfo;
import unnamed.WechatApi;
import unnamed.WechatLogin;
import unnamed.XiaomiLoginTask;

public class CommentLoginActivity extends HipuBaseAppCompatActivity implements BaseLoginHelper.LoginListener {

    /**
     * Holds the helper of the last in-process login started here; onLoginFinished needs it
     * non-null to treat a callback as success, and onActivityResult checks its runtime type to
     * route results from the authorization screens.
     */
    BaseLoginHelper loginProvider = null;
    /**
     * Account saved when the screen is created, compared by userId after a login to detect a
     * switch to another user.
     */
    UserInfo initialAccount = null;
    public static final String TAG = CommentLoginActivity.class.getSimpleName();
    /**
     * Codes 101 to 104 for the screens launched here; they differ from 11101 and 32973, so the
     * branches in onActivityResult never overlap.
     */
    public static final int REQUEST_CODE_LOGIN = 101;
    public static final int REQUEST_CODE_REGIST = 102;
    public static final int REQUEST_CODE_MOBILE_LOGIN = 103;
    public static final int REQUEST_CODE_MOBILE_REGISTER = 104;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate so they are already in place while the base
        // class's onCreate runs.
        pageTag = "uiCommentLogin";
        pageEnumId = 25;
        super.onCreate(savedInstanceState);
        if (AppConfig.xiaomiOnlyMode) {
            if (ThemeManager.getInstance().isNightMode()) {
                setContentView(R.layout.comment_xiaomi_login_layout_night);
            } else {
                setContentView(R.layout.comment_xiaomi_login_layout);
            }
            // Only the xiaomi-only layout looks up a loading view; in the other layout it stays
            // null, hence the null check in onLoginFinished.
            loadingView = findViewById(R.id.loadingAnimation);
        } else {
            if (ThemeManager.getInstance().isNightMode()) {
                setContentView(R.layout.comment_login_layout_night);
            } else {
                setContentView(R.layout.comment_login_layout);
            }
            if ("design".equals("ydtxz")) {
                findViewById(R.id.btnXiaomiLogin).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.btnMobileRegister)).setTextSize(FontScaleUtil.unscaleFont(15.0f));
            ((TextView) findViewById(R.id.btnMobileLogin)).setTextSize(FontScaleUtil.unscaleFont(15.0f));

            ((TextView) findViewById(R.id.txtQQ)).setTextSize(FontScaleUtil.unscaleFont(14.0f));
            ((TextView) findViewById(R.id.txtWeixin)).setTextSize(FontScaleUtil.unscaleFont(14.0f));
            ((TextView) findViewById(R.id.txtWeibo)).setTextSize(FontScaleUtil.unscaleFont(14.0f));
            ((TextView) findViewById(R.id.txtXiaomi)).setTextSize(FontScaleUtil.unscaleFont(14.0f));
        }

        // Saved here so later logins can tell whether the user changed.
        initialAccount = GlobalDataCache.getInstance().getAccount();

        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoginFinished(int errorCode) {

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (loginProvider != null && errorCode == 0) {
            UserInfo currentAccount = GlobalDataCache.getInstance().getAccount();
            if (initialAccount.userId != currentAccount.userId) {
                UserInfo.clearAccountData();
                Intent intent = new Intent();
                intent.putExtra("AccountChanged", true);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_OK);
            }

            // Every successful in-process login resets this preference to false.
            PrefsStore.putBoolean("xiaomi_use_oauth", false);

            finish();

            // Called after finish so the closing animation is a slide out to the bottom with no
            // entering animation.
            overridePendingTransition(0, R.anim.slide_out_to_bot);
        } else {
            // -2: the user cancelled the login
            if (errorCode != -2) {
                // Every other nonzero code shows a failure toast; both failure kinds return
                // RESULT_CANCELED.
                ToastUtils.showToastRes(R.string.operation_fail, false);
            }

            setResult(Activity.RESULT_CANCELED);

            finish();

            overridePendingTransition(0, R.anim.slide_out_to_bot);

        }
    }

    public void onWeiboLogin(View view) {

        // Stored in loginProvider so the result coming back with code 32973 can be passed to this
        // helper.
        SinaWeiboLogin loginTask = new SinaWeiboLogin(this);
        loginTask.setLoginListener(this);
        loginTask.startLogin(0);
        loginProvider = loginTask;

        // First argument names the method (2 QQ, 3 WeChat, 4 Weibo, 5 Xiaomi, 6 mobile, 7
        // account); the third is 0 at the start, and onActivityResult later sends 1 or 3 for the
        // launched screens.
        UserActionReporter.reportFlowValuesAlt(4, 25, 0, null);

    }

    public void onWeChatLogin(View v) {

        UserActionReporter.reportFlowValuesAlt(3, 25, 0, null);

        WechatApi.startLogin(new WechatApi.WechatLoginListener() {
            @Override
            public void onSuccess(String code) {

                WechatLogin wechatLogin = new WechatLogin(CommentLoginActivity.this);
                wechatLogin.setLoginListener(CommentLoginActivity.this);
                // loginProvider is set only once an authorization code arrives, so until then a
                // stale helper from an earlier attempt may still be stored.
                loginProvider = wechatLogin;
                wechatLogin.loginWithCode(code);

            }

            @Override
            public void onError(int errorCode) {

            }
        });

    }

    public void onXiaomiLogin(View view) {

        // The preference is cleared before the task starts, and again after a successful login.
        PrefsStore.putValue("xiaomi_use_oauth", Boolean.valueOf(false));

        XiaomiLoginTask loginTask = new XiaomiLoginTask(this);
        loginTask.setLoginListener(this);
        loginTask.start();
        loginProvider = loginTask;

        UserActionReporter.reportFlowValuesAlt(5, 25, 0, null);

    }

    public void onWellatroLogin(View view) {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("from", "comment");
        startActivityForResult(i, REQUEST_CODE_LOGIN);

        // Uses the field pageEnumId, which onCreate sets to 25, so it matches the other handlers' literal.
        UserActionReporter.reportFlowValuesAlt(7, pageEnumId, 0, null);

    }

    public void onMobileLogin(View view) {
        Intent i = new Intent(this, MobileLoginAcivity.class);
        startActivityForResult(i, REQUEST_CODE_MOBILE_LOGIN);

        // Logins report through reportFlowValuesAlt and registrations through reportFlowValues
        // with the same method id, here 6 for both mobile actions.
        UserActionReporter.reportFlowValuesAlt(6, 25, 0, null);

    }

    public void onMobileRegister(View view) {
        Intent i = new Intent(this, MobileRegisterActivity.class);
        startActivityForResult(i, REQUEST_CODE_MOBILE_REGISTER);

        UserActionReporter.reportFlowValues(6, 25, 0, (ContentValues) null);

    }

    public void onQQLogin(View view) {

        // The QQ result comes back through onActivityResult with code 11101 and is passed to this
        // helper.
        QqLogin loginTask = new QqLogin(this);
        loginTask.setLoginListener(this);
        loginTask.login();
        loginProvider = loginTask;

        UserActionReporter.reportFlowValuesAlt(2, 25, 0, null);

    }

    public void onRegist(View view) {
        Intent i = new Intent(this, RegisterActivity.class);
        i.putExtra("from", "comment");
        startActivityForResult(i, REQUEST_CODE_REGIST);

        UserActionReporter.reportFlowValues(7, 25, 0, (ContentValues) null);

    }

    public void onCancel(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, and the
        // transition is overridden after it.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_bot);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11101: QQ login request code
        if (requestCode == 11101 && loginProvider instanceof QqLogin) {
            ((QqLogin) loginProvider).onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_REGIST
                || requestCode == REQUEST_CODE_MOBILE_LOGIN || requestCode == REQUEST_CODE_MOBILE_REGISTER) {

            // Any other result code skips reporting and, not being RESULT_OK, leaves the screen
            // open.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {

                ContentValues cv = new ContentValues();
                int result;
                // RESULT_OK gives loginResult "success" and result 1; RESULT_CANCELED gives
                // "failed" and result 3.
                if (resultCode == Activity.RESULT_OK) {
                    cv.put("loginResult", "success");
                    result = 1;
                } else {
                    cv.put("loginResult", "failed");
                    result = 3;
                }
                switch (requestCode) {
                    case REQUEST_CODE_LOGIN:
                        ReportTracker.reportEventWithValues(this,
                                "login_result", TAG, cv);
                        UserActionReporter.reportFlowValuesAlt(7, pageEnumId, result, null);
                        break;
                    case REQUEST_CODE_REGIST:
                        ReportTracker.reportEventWithValues(this,
                                "register_result", TAG, cv);
                        UserActionReporter.reportFlowValues(7, pageEnumId, result, (ContentValues) null);
                        break;
                    case REQUEST_CODE_MOBILE_LOGIN:
                        ReportTracker.reportEventWithValues(this,
                                "mobile_login_result",
                                TAG,
                                cv);
                        UserActionReporter.reportFlowValuesAlt(6, pageEnumId, result, null);
                        break;
                    case REQUEST_CODE_MOBILE_REGISTER:
                        ReportTracker.reportEventWithValues(this,
                                "mobile_register_result", TAG, cv);
                        UserActionReporter.reportFlowValues(6, pageEnumId, result, (ContentValues) null);
                        break;
                    default:
                        break;
                }

            }

            // Only a successful login or registration closes this screen; a cancel keeps it open
            // so another method can be chosen.
            if (resultCode == Activity.RESULT_OK) {

                UserInfo currentAccount = GlobalDataCache.getInstance().getAccount();
                // If no account was saved, any success returns a plain RESULT_OK with no
                // AccountChanged extra.
                if (initialAccount != null && initialAccount.userId != currentAccount.userId) {
                    UserInfo.clearAccountData();
                    Intent intent = new Intent();
                    intent.putExtra("AccountChanged", true);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bot);

            }
        } else if (requestCode == 32973 && loginProvider != null && loginProvider instanceof SinaWeiboLogin) {
            // 32973: Weibo authorization request code
            ((SinaWeiboLogin) loginProvider).onActivityResult(requestCode, resultCode, data);

        }
    }

}

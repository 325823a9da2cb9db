/*
 * Guide-screen fragment that offers eight login buttons, starts the chosen flow and moves the host
 * activity to its home screen when login ends. Guest, SinaWeiboLogin, XiaomiLoginTask, QqLogin and
 * WechatLogin run in-process: each helper gets this fragment as its listener and is kept in
 * loginTask. The account, mobile login and mobile register flows start separate activities with
 * request codes 111, 112 and 113. Results return through onLoginFinished from a helper, or through
 * onActivityResult, which also forwards some request codes to the pending helper. onCreateView
 * must run first, because it sets the guideActivity and progressBar fields that the handlers use.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.news.ui.settings.LoginActivity;
import com.wellatro.news.ui.settings.MobileLoginAcivity;
import com.wellatro.news.ui.settings.MobileRegisterActivity;

@NBSInstrumented
public class LoginFragment extends ContentFragment implements View.OnClickListener, BaseLoginHelper.LoginListener {
    /**
     * Passed as the source label to every ReportTracker call in this fragment.
     */
    private static final String TAG = UserGuideActivity.class.getSimpleName();
    View rootView = null;
    ProgressBar progressBar = null;
    /**
     * Helper of the most recent in-process flow. onLoginFinished and onActivityResult choose their
     * branch by its runtime type, so each flow must store its helper here.
     */
    BaseLoginHelper loginTask = null;
    /**
     * Set from getActivity() by a cast in onCreateView, so the fragment must be hosted by a
     * UserGuideActivity or that cast throws.
     */
    UserGuideActivity guideActivity = null;
    /**
     * Bound to the looper of the thread that builds the fragment; it carries the delayed home
     * launch and is emptied in onDestroy.
     */
    Handler handler = new Handler();
    /**
     * Remaining guest-login retries after status -4. onGuestLogin resets it to 10 and
     * retryGuestLogin counts it down.
     */
    int retryCount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiGuideLogin";
        rootView = inflater.inflate(R.layout.guide_login_layout, container, false);
        // All handlers reach the host through this field rather than calling getActivity() each
        // time.
        guideActivity = (UserGuideActivity) getActivity();
        // The id is resolved through a different R class than the layout. If the view is missing,
        // findViewById returns null, and the click handlers that show the bar would throw;
        // onActivityResult and onLoginFinished check it for null first.
        progressBar = (ProgressBar) rootView.findViewById(com.wellatro.ad.R.id.progressBar);
        // All eight buttons share onClick, which dispatches on the view id.
        rootView.findViewById(R.id.btnWeiboLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnXiaomiLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnWellatroLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnGuestLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnQQLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnWeChatLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnMobileLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnMobileRegister).setOnClickListener(this);

        // Sends code 45 with no extra values each time the view is created.
        UserActionReporter.reportValues3001(45, null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket the whole dispatch, so a branch added here must
        // not return before the exit call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The account, QQ, WeChat and mobile branches leave the progress bar to their handlers:
        // onQQLogin shows it at once, onWeChatLogin only once a code arrives, and the
        // activity-based flows never show it.
        if (v.getId() == R.id.btnWellatroLogin) {
            onWellatroLogin();
        } else if (v.getId() == R.id.btnGuestLogin) {
            progressBar.setVisibility(View.VISIBLE);
            onGuestLogin();
        } else if (v.getId() == R.id.btnWeiboLogin) {
            progressBar.setVisibility(View.VISIBLE);
            onWeiboLogin();
        } else if (v.getId() == R.id.btnXiaomiLogin) {
            progressBar.setVisibility(View.VISIBLE);
            onXiaomiLogin();
        } else if (v.getId() == R.id.btnQQLogin) {
            onQQLogin();
        } else if (v.getId() == R.id.btnWeChatLogin) {
            onWeChatLogin();
        } else if (v.getId() == R.id.btnMobileLogin) {
            onMobileLogin();
        } else if (v.getId() == R.id.btnMobileRegister) {
            onMobileRegister();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before loginTask is cleared, so a pending launchHomeAfterDelay runnable, which
        // reads loginTask and progressBar, cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
        if (loginTask != null) {
            // Detaching the listener keeps a helper that finishes later from calling
            // onLoginFinished on a destroyed fragment.
            loginTask.setLoginListener(null);
            loginTask = null;
        }
    }

    /**
     * Starts LoginActivity with request code 111. Its outcome is reported, and on RESULT_OK leads
     * to the home screen, in the shared 111/112/113 branch of onActivityResult.
     */
    public void onWellatroLogin() {
        Intent intent = new Intent(guideActivity, LoginActivity.class);
        guideActivity.startActivityForResult(intent, 111);
        // The new screen slides in from the right while the current one holds.
        guideActivity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, R.anim.hold);
        ReportTracker.reportLogin(getActivity(), "wellatro", TAG);
        // The flow value is reported only when the host is also a HipuBaseAppCompatActivity.
        if (guideActivity instanceof HipuBaseAppCompatActivity) {
            UserActionReporter.reportFlowValuesAlt(7, guideActivity.getPageEnumid(), 0, null);
        }
    }


    /**
     * Starts MobileLoginAcivity with request code 112 and reports flow type 6 through
     * reportFlowValuesAlt.
     */
    public void onMobileLogin() {
        Intent intent = new Intent(guideActivity, MobileLoginAcivity.class);
        guideActivity.startActivityForResult(intent, 112);
        guideActivity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, R.anim.hold);
        ReportTracker.reportLogin(getActivity(), "mobileLogin", TAG);
        UserActionReporter.reportFlowValuesAlt(6, guideActivity.getPageEnumid(), 0, null);
    }

    /**
     * Starts MobileRegisterActivity with request code 113. Unlike the other flows, it reports
     * through reportFlowValues rather than the Alt variant, both here and for its result.
     */
    public void onMobileRegister() {
        Intent intent = new Intent(getActivity(), MobileRegisterActivity.class);
        guideActivity.startActivityForResult(intent, 113);
        guideActivity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, R.anim.hold);
        ReportTracker.reportLogin(getActivity(), "mobileReg", TAG);
        UserActionReporter.reportFlowValues(6, guideActivity.getPageEnumid(), 0, null);
    }

    /**
     * A non-guest account (accountType other than 0) is cleared, the cached account is reset and
     * any offline content fetch is cancelled before guest login proceeds.
     */
    public void onGuestLogin() {
        UserInfo acc = GlobalDataCache.getInstance().getAccount();
        if (acc.accountType != 0) {
            acc.clear();
            GlobalDataCache.getInstance().setAccount(null);
            OfflineSettings.getInstance().cancelContentFetch();
        }

        // Each click gets a fresh budget, so one guest attempt can be followed by up to ten
        // automatic retries.
        retryCount = 10;
        ReportTracker.reportLogin(getActivity(), "guest", TAG);
        UserActionReporter.reportFlowValuesAlt(1, guideActivity.getPageEnumid(), 0, null);
        // A positive userId means an account is already there, so home opens without a network
        // login; otherwise a GuestLoginHelper reports back through onLoginFinished.
        if (acc.userId > 0) {
            guideActivity.launchHomeScreen();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            GuestLoginHelper helper = new GuestLoginHelper(guideActivity);
            helper.setLoginListener(this);
            helper.startGuestLogin(false);
            loginTask = helper;
        }
    }

    /**
     * The helper is kept in loginTask so that onActivityResult can hand it request code 32973.
     */
    private void onWeiboLogin() {
        progressBar.setVisibility(View.VISIBLE);
        SinaWeiboLogin swl = new SinaWeiboLogin(guideActivity);
        swl.setLoginListener(this);
        swl.startAuth(0);
        loginTask = swl;
        ReportTracker.reportLogin(getActivity(), "weibo", TAG);
        UserActionReporter.reportFlowValuesAlt(4, guideActivity.getPageEnumid(), 0, null);
    }

    private void onWeChatLogin() {
        ReportTracker.reportLogin(getActivity(), "weixin", TAG);
        UserActionReporter.reportFlowValuesAlt(3, guideActivity.getPageEnumid(), 0, null);

        // No helper exists until WechatApi supplies a login code. onError does nothing because the
        // progress bar has not been shown by then.
        WechatApi.startLogin(new WechatApi.WechatLoginListener() {
            @Override
            public void onSuccess(String code) {
                progressBar.setVisibility(View.VISIBLE);
                WechatLogin wcl = new WechatLogin(guideActivity);
                wcl.setLoginListener(LoginFragment.this);
                // loginTask is set before loginWithCode, so onLoginFinished's type check already
                // sees a WechatLogin when the result arrives.
                loginTask = wcl;
                wcl.loginWithCode(code);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * The Xiaomi flow reports its outcome only through onLoginFinished.
     */
    private void onXiaomiLogin() {
        progressBar.setVisibility(View.VISIBLE);
        XiaomiLoginTask xlt = new XiaomiLoginTask(guideActivity);
        xlt.setLoginListener(this);
        xlt.startAuth();
        loginTask = xlt;
        ReportTracker.reportLogin(getActivity(), "xiaomi", TAG);
        UserActionReporter.reportFlowValuesAlt(5, guideActivity.getPageEnumid(), 0, null);
    }

    /**
     * Authorization returns through onActivityResult with request code 11101, which is forwarded
     * to this QqLogin while it is still loginTask.
     */
    private void onQQLogin() {
        progressBar.setVisibility(View.VISIBLE);
        QqLogin qql = new QqLogin(guideActivity);
        qql.setLoginListener(this);
        qql.startAuth();
        loginTask = qql;
        ReportTracker.reportLogin(getActivity(), "qq", TAG);
        UserActionReporter.reportFlowValuesAlt(2, guideActivity.getPageEnumid(), 0, null);
    }

    /**
     * When progressBar exists, it is hidden and any result other than RESULT_OK clears loginTask
     * and returns, so the branches below run only for RESULT_OK in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            if (resultCode != Activity.RESULT_OK) {
                loginTask = null;
                return;
            }
        }
        //QQ
        if (requestCode == 11101 && loginTask instanceof QqLogin) {
            ((QqLogin) loginTask).handleActivityResult(requestCode, resultCode, data);
        }
        //邮箱登录/手机验证码登录/手机注册
        else if (requestCode == 111
                || requestCode == 112
                || requestCode == 113) {
            // loginResult is 1 for OK and 3 otherwise, with "success" or "failed" in values. For
            // example, code 112 with RESULT_OK reports "mobile_login_result" as success and flow
            // type 6 with result 1.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                int loginResult = 3;
                ContentValues values = new ContentValues();
                if (resultCode == Activity.RESULT_OK) {
                    loginResult = 1;
                    values.put("loginResult", "success");
                } else {
                    values.put("loginResult", "failed");
                }

                switch (requestCode) {
                    case 111:
                        ReportTracker.reportEventWithValues(guideActivity, "login_result", TAG, values);
                        UserActionReporter.reportFlowValuesAlt(7, guideActivity.getPageEnumid(), loginResult, null);
                        break;
                    case 112:
                        ReportTracker.reportEventWithValues(guideActivity, "mobile_login_result", TAG, values);
                        UserActionReporter.reportFlowValuesAlt(6, guideActivity.getPageEnumid(), loginResult, null);
                        break;
                    case 113:
                        ReportTracker.reportEventWithValues(guideActivity, "mobile_register_result", TAG, values);
                        UserActionReporter.reportFlowValues(6, guideActivity.getPageEnumid(), loginResult, null);
                        break;
                    default:
                        break;
                }
            }

            // The push setup must run before the home screen opens, because launchHomeScreen moves
            // away from the guide.
            if (resultCode == Activity.RESULT_OK) {
                HipuApplication.getInstance().initUmengPush();
                HipuApplication.getInstance().bindJpushTokenForService();
                guideActivity.launchHomeScreen();
            }
        }
        //SinaWeibo
        else if (requestCode == 32973) {
            if (resultCode == Activity.RESULT_OK) {
                if (loginTask != null && loginTask instanceof SinaWeiboLogin) {
                    ((SinaWeiboLogin) loginTask).handleActivityResult(requestCode, resultCode, data);
                }
            } else {
                ToastUtils.showToastRes(R.string.operation_fail, false);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Status 0 is success. The bar is hidden and the app-open report is sent on every call, while
     * the init and push steps run only on success. The rest depends on the type of loginTask; with
     * loginTask null, only these common steps run.
     */
    @Override
    public void onLoginFinished(int statusCode) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (statusCode == 0) {
            HipuApplication.getInstance().moreInitJobs();
            if (AppConfig.umengPushEnabled) {
                HipuApplication.getInstance().initUmengPush();
            }
            HipuApplication.getInstance().bindJpushTokenForService();
        }

        HipuApplication.getInstance().reportOpenApp();

        // The four third-party helpers share one outcome path: on success, a delayed home launch,
        // the share attempt and guest-id validation; on failure, an error toast.
        if (loginTask != null && (loginTask instanceof XiaomiLoginTask || loginTask instanceof SinaWeiboLogin
                || loginTask instanceof QqLogin || loginTask instanceof WechatLogin)) {
            if (statusCode == 0) {
                launchHomeAfterDelay();
                // Runs right away, so it happens before the delayed launch fires 250 ms later.
                shareAfterLogin();
                DeviceIdentity.validateGuestId(GlobalDataCache.getInstance().getAccount().userId);
            } else {
                progressBar.setVisibility(View.GONE);
                // Status -2 ends without a toast; every other failing status shows login_failed.
                if (statusCode != -2) {
                    ToastUtils.showToastRes(R.string.login_failed, false);
                }
            }
        } else if (loginTask != null && loginTask instanceof GuestLoginHelper) {
            progressBar.setVisibility(View.GONE);
            if (statusCode == 0) {
                guideActivity.launchHomeScreen();
            } else if (statusCode == -4) {
                retryGuestLogin();
            } else {
                ToastUtils.showToastRes(R.string.communication_error, false);
            }
        }
    }

    /**
     * Each retry starts a new GuestLoginHelper whose result comes back into onLoginFinished,
     * forming a loop. Starting from 10, ten more -4 results each start a retry (10 down to 0), and
     * the eleventh shows communication_error.
     */
    private void retryGuestLogin() {
        if (retryCount < 1) {
            ToastUtils.showToastRes(R.string.communication_error, false);
        } else {
            retryCount--;
            GuestLoginHelper glt = new GuestLoginHelper(guideActivity);
            glt.setLoginListener(this);
            UserInfo user = new UserInfo();
            user.username = DeviceIdentity.getGuestName();
            glt.startGuestLogin(false);
            loginTask = glt;
        }
    }

    /**
     * The runnable is posted 250 ms ahead and reads loginTask when it runs; onDestroy removes it
     * before clearing loginTask.
     */
    private void launchHomeAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (loginTask.isLoginSucceeded()) {
                    GlobalDataCache.getInstance().getAccount();
                    guideActivity.launchHomeScreen();
                } else {
                    guideActivity.launchHomeScreen();
                }
            }
        }, 250);
    }

    /**
     * Builds the share text from the share_app_message string plus a download link, with an image
     * link, and logs sendSinaWeiboAfterLogin only when shareToWeibo returns true.
     */
    private void shareAfterLogin() {
        if (DeviceUtils.shareToWeibo(HipuApplication.getInstanceApplication().getString(R.string.share_app_message) + "http://www.app.example/download",
                "http://static.app.example/img/app_share.jpg", null)) {
            ReportTracker.onEvent(guideActivity, "sendSinaWeiboAfterLogin");
        }
    }

}

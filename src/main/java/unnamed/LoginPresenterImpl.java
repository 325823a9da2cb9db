/*
 * Presenter behind a login view. Each on*Login method tells the view a login began, records
 * loginType, reports the attempt and starts a provider helper or an AccountApi call. Helper
 * results reach the shared loginListener and go to onLoginSucceeded or handleLoginFailure; mobile
 * code login calls them from its own callback. Success compares the new userId with the account
 * captured at construction. Guest failures retry guest login one second later, up to guestRetries.
 * View calls are null-checked because destroy clears the view while callbacks may still be
 * pending.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import org.greenrobot.eventbus.EventBus;

/*
 * @Description: 登录之Presenter实现 
 */
@NBSInstrumented
public class LoginPresenterImpl implements LoginContract.LoginPresenter {
    /**
     * Used as the log tag and as the source label in ReportTracker calls.
     */
    private static String TAG = "LoginPresenter";

    /**
     * Most recent helper; onLoginSucceeded, handleLoginFailure, scheduleGuestRetry and
     * onActivityResult branch on its type or read its error code.
     */
    private BaseLoginHelper loginTask = null;
    private LoginContract.LoginView view;
    private Activity activity = null;
    /**
     * Entry-point label; buildLoginValues adds it to flow reports unless it matches UNKNOW.
     */
    private String loginSource = null;
    /**
     * Account as it was at construction; onLoginSucceeded compares its userId with the new one to
     * detect a change of user.
     */
    private UserInfo account = null;
    private String referrer = LoginHelper.fastLoginTypeKey;
    /**
     * Created on the main looper the first time scheduleGuestRetry needs it.
     */
    private Handler handler = null;
    /**
     * Kept so accountLoginCallback can resubmit the same password under another name.
     */
    private String password;
    /**
     * Set by each flow before results arrive: 2 QQ, 3 WeChat, 4 Weibo, 5 Xiaomi, 6 or 7 wellatro
     * account, 9 mobile. It drives reporting and the failure messages. It stays 0 for guest login.
     */
    private int loginType = 0;

    /**
     * The single listener every helper flow registers, so all helper outcomes go through
     * handleLoginResult.
     */
    private BaseLoginHelper.LoginListener loginListener = new BaseLoginHelper.LoginListener() {
        @Override
        public void onLoginFinished(int statusCode) {
            handleLoginResult(statusCode);
        }
    };

    @Override
    public void setView(LoginContract.LoginView baseView) {
        view = baseView;
    }

    @Override
    public void start() {
    }

    public LoginPresenterImpl(Activity activity, LoginContract.LoginView view, String loginSource) {
        this.activity = activity;
        this.view = view;
        this.loginSource = loginSource;
        account = GlobalDataCache.getInstance().getAccount();
    }

    //处理登陆结果
    private void handleLoginResult(int statusCode) {
        // Relogin status is reset for both outcomes, and afterwards the view always gets
        // showProgressEnableLoginButton(false).
        HipuApplication.getInstance().resetReloginStatus();
        if (statusCode == 0) {
            onLoginSucceeded();
        } else {
            handleLoginFailure(statusCode, null);
        }
        if (view != null) view.showProgressEnableLoginButton(false);
    }

    /**
     * Example: a construction-time userId of 100 and a new userId of 200 takes the account-changed
     * path. If a QQ login still yields 100, it takes the bind path and validates the guest id. A
     * guest helper always takes the changed path.
     */
    public void onLoginSucceeded() {
        UserActionReporter.reportExposure(loginType);
        UserPreference.getInstance().setLoginWay(loginType);

        //埋点
        ReportTracker.reportEvent(activity, "loginSuccess", loginType + "");

        UserInfo newAcc = GlobalDataCache.getInstance().getAccount();
        LogUtils.d2(TAG, "oldAcc.userid=" + this.account.userId);
        LogUtils.d2(TAG, "newAcc.userid=" + newAcc.userId);
        //判断是否是重新登陆
        boolean fromNewUser = newAcc.userId != this.account.userId;
        // Guest logins count as a change even with the same userId, so the changed flags and push
        // setup also run for them.
        if (fromNewUser || loginTask instanceof GuestLoginHelper) {
            GlobalDataCache.getInstance().getAccount().onAccountChanged();
            HipuApplication.getInstance().mbAccountChannged = true;
            PrefsStore.putBoolean("login_finished", true);

            HipuApplication.getInstance().initUmengPush();
            if (loginTask instanceof GuestLoginHelper) {
                // Returns before handleLoginFinish because finishLogin has already opened home and
                // finished the activity.
                finishLogin();
                return;
            }
        } else {
            // Only mobile login (type 9) with an unchanged userId posts a ShowEvent on EventBus.
            if (9 == loginType) {
                EventBus.getDefault().post(new ShowEvent());
            }

            LogUtils.i(TAG, "bind guest success");
            //User logged in with non-guest account
            DeviceIdentity.validateGuestId(newAcc.userId);
        }
        if (view != null) {
            view.handleLoginFinish();
        }
    }

    private void finishLogin() {
        startBackgroundTask();
        launchHomeScreen();
    }

    private void startBackgroundTask() {
        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                return null;
            }

        };
        NBSAsyncTaskInstrumentation.execute(task, new Void[0]);
    }

    //进入主页面
    private void launchHomeScreen() {
        LogUtils.d2(TAG, "launchHomeScreen");
        UserInfo acc = GlobalDataCache.getInstance().getAccount();
        if (acc.userId < 0) {
            LogUtils.d2(TAG, "launchHomeScreen:return ");
            return;
        }

        LocationUtils.startLocate();

        Intent intent = new Intent(activity, NavibarHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_right, com.wellatro.news.R.anim.hold);
    }

    /**
     * Guest failures never reach the view; they schedule a retry. Account logins (types 6 and 7)
     * map the helper's error code to a toast: 30 is a wrong username, 31 a wrong password,
     * anything else generic. Other flows use LoginHelper.showLoginError. errorText is null for
     * helper results and the server message for mobile login.
     */
    private void handleLoginFailure(int statusCode, String errorText) {
        if (loginTask instanceof GuestLoginHelper) {
            scheduleGuestRetry();
        } else {
            if (isWellatroAccountLogin()) {
                // With no helper there is no error code to read, so the account path shows no
                // toast.
                if (loginTask != null) {
                    int status = loginTask.getErrorCode();
                    if (status == 30) {
                        ToastUtils.showToast("用户名错误，请重新输入", false);
                    } else if (status == 31) {
                        ToastUtils.showToast("密码错误，请重新输入", false);
                    } else {
                        ToastUtils.showToast("登录失败，请稍后重试", false);
                    }
                }
            } else {
                LoginHelper.showLoginError(statusCode, errorText);
            }
            if (view != null) view.handleLoginCancel(errorText);
        }
    }

    /**
     * Error codes 32 and 30 clear the stored guest identity first. loginTask is dropped and
     * onGuestLogin is posted 1000 ms later on the main looper; the attempt limit is enforced in
     * onGuestLogin.
     */
    private void scheduleGuestRetry() {
        if (loginTask != null) {
            int status = loginTask.getErrorCode();
            if (status == 32 ||
                    status == 30) {
                DeviceIdentity.clearGuest();
            }
        }
        loginTask = null;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onGuestLogin();
            }
        }, 1000L);
    }
    /********游客登录**********/
    int guestRetries = 5;
    /**
     * Looked up once when empty, and passed to the helper as its channel only when the lookup
     * returns a value.
     */
    String cityId = null;
    @Override
    public void onGuestLogin() {
        UserInfo acc = GlobalDataCache.getInstance().getAccount();
        // An account that is already logged in skips the network request and goes straight home.
        if (acc.isLoggedIn()) {
            launchHomeScreen();
        } else {
            if (view != null) {
                view.loginStart();
            }
            if (TextUtils.isEmpty(cityId)) {
                cityId = LocationUtils.getWeatherCityId(activity);
            }
            if (guestRetries > 0) {
                GuestLoginHelper helper = new GuestLoginHelper(activity);
                helper.setLoginListener(loginListener);
                if (!TextUtils.isEmpty(cityId)) {
                    helper.setChannel(cityId);
                }
                helper.startGuestLogin(false);
                loginTask = helper;
                guestRetries--;
            } else {
                if (view != null) view.showProgressEnableLoginButton(false);
                ToastUtils.showToast("游客身份申请失败，请检查网络设置", false);
            }
        }
    }


    /********QQ授权登录**********/
    @Override
    public void onQQLogin() {
        if (view != null) {
            view.loginStart();
        }

        // The authorization result comes back through onActivityResult with code 11101, which is
        // forwarded to this QqLogin.
        QqLogin qqLogin = new QqLogin(activity);
        qqLogin.setLoginListener(loginListener);
        qqLogin.startAuth();
        loginTask = qqLogin;
        loginType = 2;

        ReportTracker.reportLogin(activity, "qq", TAG);
        // Every flow reports with 22 as the second argument. buildLoginValues(null) returns null
        // unless loginSource names a known entry point.
        UserActionReporter.reportFlowValuesAlt(2, 22, 0, buildLoginValues(null));
    }

    /********微博授权登录**********/
    @Override
    public void onWeiboLogin() {
        if (view != null) {
            view.loginStart();
        }

        SinaWeiboLogin swl = new SinaWeiboLogin(activity);
        swl.setLoginListener(loginListener);
        swl.startAuth(0);
        loginTask = swl;
        loginType = 4;

        ReportTracker.reportLogin(activity, "weibo", TAG);
        UserActionReporter.reportFlowValuesAlt(4, 22, 0, buildLoginValues(null));
    }

    /********微信授权登录**********/
    @Override
    public void onWeChatLogin() {
        if (view != null) {
            view.loginStart();
        }
        LogUtils.i(TAG, "onWeChatLogin");

        // loginType is set before the WeChat step starts, because the helper only exists once a
        // code arrives. The auth-fail and onError callbacks only update the view and never reach
        // handleLoginFailure.
        loginType = 3;
        ReportTracker.reportLogin(activity, "weixin", TAG);
        UserActionReporter.reportFlowValuesAlt(3, 22, 0, buildLoginValues(null));

        // Registered on WechatApi itself; destroy clears it along with the login listener.
        WechatApi.setAuthFailCallback(new WechatApi.WechatAuthFailCallback() {
            @Override
            public void onAuthFailed() {
                if (view != null) view.showProgressEnableLoginButton(false);
            }
        });

        WechatApi.startLogin(new WechatApi.WechatLoginListener() {
            @Override
            public void onSuccess(String code) {
                WechatLogin wcl = new WechatLogin(activity);
                wcl.setLoginListener(loginListener);
                // Assigned before loginWithCode so that the result handling sees a WechatLogin as
                // loginTask.
                loginTask = wcl;
                wcl.loginWithCode(code);
            }

            @Override
            public void onError(int errorCode) {
                if (view != null) view.showProgressEnableLoginButton(false);
            }
        });
    }

    /********小米授权登录**********/
    @Override
    public void onXiaomiLogin() {
        if (view != null) {
            view.loginStart();
        }

        XiaomiLoginTask xlt = new XiaomiLoginTask(activity);
        xlt.setLoginListener(loginListener);
        xlt.startAuth();
        loginTask = xlt;
        loginType = 5;

        ReportTracker.reportLogin(activity, "xiaomi", TAG);
        UserActionReporter.reportFlowValuesAlt(5, 22, 0, buildLoginValues(null));
    }

    /**
     * 使用内部账号进行登录
     */
    @Override
    public void passportLogin(String ydNumber, String password) {
        this.password = password;
        loginTask = new PassportLoginHelper(activity, accountLoginCallback);
        loginTask.setLoginListener(loginListener);
        UserInfo user = new UserInfo();
        user.username = ydNumber;
        user.accountType = 1;
        user.password = AccountRequest.hashPassword(ydNumber.toLowerCase(), this.password);
        loginTask.login(user);
    }

    /**
     * API code 245 resubmits with the result message as the new name and the stored password. Each
     * further 245 resubmits again; any other code is left to the normal failure path.
     */
    PassportLoginHelper.PassportErrorListener accountLoginCallback = new PassportLoginHelper.PassportErrorListener() {
        @Override
        public void onPassportError(LoginRequest request) {
            if (request.getApiResult().getCode() == 245) {
                String name = request.getApiResult().getMessage();
                passportLogin(name, password);
            }
        }
    };

    /**
     * 存储登录的手机号
     */
    @Override
    public void saveLastMobile(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.startsWith(LoginHelper.defaultCountryCode)) {
                phoneNumber = phoneNumber.substring(LoginHelper.defaultCountryCode.length());
            }
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lastMobile", phoneNumber);
            editor.commit();
        }
    }

    @Override
    public void onMobileLogin(String mobileNumber, String captcha) {
        if (view != null) {
            view.loginStart();
        }
        loginType = 9;
        UserActionReporter.reportFlowValuesAlt(9, 22, 0, buildLoginValues(null));
        ReportTracker.reportLogin(activity, "fast_mobile_login", TAG);
        AccountApi.loginByMobileCode(mobileNumber, DeviceIdentity.getHashedImei(), captcha, new AccountApi.BindCallback() {
            @Override
            public void onSuccess(int resCode, String msg) {
                if (view != null) view.showProgressEnableLoginButton(false);
                HipuApplication.getInstance().resetReloginStatus();
                onLoginSucceeded();
            }

            @Override
            public void onError(int resCode, String msg) {
                if (view != null) view.showProgressEnableLoginButton(false);
                HipuApplication.getInstance().resetReloginStatus();
                handleLoginFailure(resCode, msg);
            }
        });
    }

    @Override
    public void onWellatroLogin(String ydNumber, String password) {
        if (view != null) {
            view.loginStart();
        }

        ReportTracker.reportLogin(activity, "wellatro", TAG);
        boolean emailLogin = ydNumber.contains("@");
        UserActionReporter.reportFlowValuesAlt(emailLogin ? 7 : 6, 22, 0, buildLoginValues(null));
        if (emailLogin)
            loginType = 7;
        else
            loginType = 6;
        passportLogin(ydNumber, password);
    }


    /**
     * True only for the two account types, 6 and 7, that passportLogin serves.
     */
    private boolean isWellatroAccountLogin() {
        return 7 == loginType || 6 == loginType;
    }

    /**
     * Returns null when loginSource is null or matches UNKNOW.toString() ignoring case. Otherwise
     * it puts the source under LoginHelper.startLoginFrom into the given map, or into a new one
     * when given null, which is what every caller here passes.
     */
    private ContentValues buildLoginValues(final ContentValues values) {
        if (loginSource != null && !LoginPosition.UNKNOW.toString().equalsIgnoreCase(loginSource)) {
            ContentValues tempValues = values;
            if (tempValues == null) tempValues = new ContentValues();
            tempValues.put(LoginHelper.startLoginFrom, loginSource);
            return tempValues;
        }

        return null;
    }

    @Override
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Only codes 11101 and 32973 are forwarded, each only when the pending helper has the matching
     * type; all other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101 && loginTask instanceof QqLogin) {
            ((QqLogin) loginTask).handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 32973 && loginTask != null
                && loginTask instanceof SinaWeiboLogin) {
            ((SinaWeiboLogin) loginTask).handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the static WechatApi listener and callback so they no longer reach this presenter.
     * With view set to null, the null checks make any later callback skip its view updates.
     */
    @Override
    public void destroy() {
        if (WechatApi.getLoginListener() != null) {
            WechatApi.setLoginListener(null);
        }
        if (WechatApi.getAuthFailCallback() != null) {
            WechatApi.setAuthFailCallback(null);
        }
        view = null;
        if (loginTask != null) {
            loginTask = null;
        }
    }

    @Override
    public void requestMobileCaptcha(final String areaCode, final String phoneNumber) {
        AccountApi.loginByMobileCaptcha(phoneNumber, areaCode, new AccountApi.BindCallback() {
            @Override
            public void onSuccess(int resCode, String msg) {
                if (view != null) {
                    view.handleGetMobileCaptchaSuccess(resCode, msg);
                }
            }

            @Override
            public void onError(int resCode, String msg) {
                if (view != null) {
                    view.handleGetMobileCaptchaFail(resCode, msg, areaCode);
                }
            }
        });
    }
}

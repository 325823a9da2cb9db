/*
 * Drives account sign-in through three request types that share taskCallback: LoginRequest for
 * user name and password, RegisterRequest for creating an account, and OtherAccountLoginRequest
 * for a token from another account. Each start method builds its request with that callback,
 * stores it in currentTask and executes it. taskCallback then retries a failed request while the
 * counter for its type stays above zero, or sends a completed one to the matching result handler.
 * Successful results save the returned user, carry over local data when its userId matches the
 * account cached at construction, and update the global account cache before the LoginListener
 * hears the outcome.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

public abstract class BaseLoginHelper {

    private static final String TAG = BaseLoginHelper.class.getSimpleName();

    /**
     * Retry budgets, one per request type, shared by every call on this helper because nothing
     * here restores them. Each failed request decrements its counter before re-executing, so with
     * 6 a LoginRequest can run at most 7 times over the helper's life.
     */
    protected int passportRetryCount = 6;
    protected int tokenRetryCount = 6;
    protected int xiaomiRetryCount = 6;

    protected  Activity activity = null;
    protected UserInfo userInfo = null;
    /**
     * Last code stored by notifyErrorCode or onLoginError and read back by getErrorCode; stays 0
     * until one of them runs.
     */
    protected int errorCode = 0;
    /**
     * Only the OtherAccountLoginRequest success path sets this, and it takes api.isFreshUser()
     * rather than a plain true.
     */
    protected boolean loginSucceeded = false;
    /**
     * Passed unchanged as the enabled argument of setAccount in loginWithXiaomiToken.
     */
    protected boolean enabled = true;
    ApiRequest currentTask = null;
    LoginListener loginListener = null;

    public boolean isLoginSucceeded() {
        return loginSucceeded;
    }

    /**
     * Snapshot of the cached account taken in the constructor; a returned user with the same
     * userId inherits its local data.
     */
    UserInfo lastAccount = null;

    /** Handles the results of the login requests, retrying failed ones a limited number of times. */
    protected RequestCallback taskCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            // The request itself failed, so the same request object is reset and executed again
            // while the budget for its type lasts.
            if (!result.getRequestStatus().isSuccessful()) {
                if (result instanceof OtherAccountLoginRequest && (xiaomiRetryCount > 0)) {
                    xiaomiRetryCount--;
                    OtherAccountLoginRequest api = (OtherAccountLoginRequest) result;
                    api.reset();
                    api.execute();
                    Log.v(TAG, "going to retry login with xiaomi token");
                } else if (result instanceof LoginRequest && (passportRetryCount > 0)) {
                    passportRetryCount--;
                    LoginRequest api = (LoginRequest) result;
                    api.reset();
                    api.execute();
                } else if (result instanceof RegisterRequest && (tokenRetryCount > 0)) {
                    tokenRetryCount--;
                    RegisterRequest api = (RegisterRequest) result;
                    api.reset();
                    api.execute();
                } else {
                    // With the budget spent, or for any other request type, the helper gives up:
                    // error code 3 also shows the network-error toast, then the listener gets -1.
                    if (result.getRequestStatus().getErrorCode() == 3) {
                        ToastUtils.showNetworkError();
                    }
                    notifyLoginFinished();
                }

            } else {
                // The request completed and its API result decides the outcome; an
                // OtherAccountLoginRequest arriving here still uses up one of its retries.
                if (result instanceof OtherAccountLoginRequest) {
                    xiaomiRetryCount--;
                    OtherAccountLoginRequest api = (OtherAccountLoginRequest) result;
                    if (api.getAPIResult().isSuccessful()) {
                        loginSucceeded = api.isFreshUser();
                        Log.v(TAG, "Login with xiaomi token success.");
                        ExperimentConfigManager.getInstance().requestConfig();
                        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.LOGIN);
                        // Runs after the experiment config request and the login refresh mark, so
                        // the subclass hook sees both already done.
                        onXiaomiLoginResult(api);
                    } else {
                        int code = api.getAPIResult().getErrorCode();
                        onLoginFailed(code);
                    }
                } else if (result instanceof RegisterRequest) {
                    RegisterRequest api = (RegisterRequest) result;
                    onTokenLoginResult(api);
                } else if (result instanceof LoginRequest) {
                    LoginRequest loginApi = (LoginRequest) result;
                    if (loginApi.getAPIResult().isSuccessful()) {
                        onPassportLoginResult(loginApi);
                    } else if (loginApi.getAPIResult().getErrorCode() == 245) {
                        onPassportLoginError(loginApi);
                    }
                    else {
                        notifyErrorCode(loginApi.getAPIResult().getErrorCode());
                    }
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Reads the cached account once, so later logins compare against the account present when the
     * helper was built, not one set in between.
     */
    public BaseLoginHelper(Activity context) {
        activity = context;
        lastAccount = GlobalDataCache.getInstance().getAccount();
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public abstract void onLoginSuccess(UserInfo userInfo);

    protected abstract void onLoginFailed(int code);

    protected abstract void onXiaomiLoginResult(OtherAccountLoginRequest api);

    protected void onPassportLoginError(LoginRequest loginApi) {

    }

    /**
     * Starts the token login; userInfo must be non-null, and its accountId, token, openId and
     * refreshToken are passed on as given.
     */
    protected void loginWithXiaomiToken(UserInfo userInfo) {
        OtherAccountLoginRequest api = new OtherAccountLoginRequest(taskCallback);
        // Default expiry is 3 × 30 × 24 × 3600 = 7,776,000 seconds, kept when expiresIn is null or
        // not a number such as "abc", since Long.valueOf then throws.
        long expires_in = 3 * 30 * 24 * 3600L;
        try {
            expires_in = Long.valueOf(userInfo.expiresIn);
        } catch (Exception e) {

        }
        String accessToken = getPlatformToken(userInfo.platform);
        api.setAccount(userInfo.accountId, userInfo.token, userInfo.openId, expires_in, userInfo.refreshToken, enabled, accessToken);
        currentTask = api;
        api.execute();
    }

    /**
     * Returns null here; subclasses can override it to supply the access token that
     * loginWithXiaomiToken hands to setAccount.
     */
    protected String getPlatformToken(String platformName)
    {
        return null;
    }

    /**
     * Signs in with the user name and the (hashed) password the caller put in userInfo.
     */
    public void login(UserInfo userInfo) {
        this.userInfo = userInfo;
        loginWithPassport(userInfo, false);
    }

    /**
     * Creates the account named in userInfo; on success onLoginSuccess gets the new user.
     */
    public void register(UserInfo userInfo) {
        this.userInfo = userInfo;
        RegisterRequest api = new RegisterRequest(taskCallback);
        // The outcome reaches onTokenLoginResult through taskCallback once the request completes.
        api.loginWithHashedPassword(userInfo.username, userInfo.password, false);
        currentTask = api;
        api.execute();
    }

    /**
     * refreshContent goes straight to the request; login always passes false and
     * PassportLoginHelper passes true.
     */
    public void loginWithPassport(UserInfo userInfo, boolean refreshContent) {
        LoginRequest api = new LoginRequest(taskCallback);
        api.loginWithPassword(userInfo.username, userInfo.password, refreshContent);
        currentTask = api;
        api.execute();
    }

    protected void notifyLoginFinished() {
        notifyLoginFinished(false);
    }

    /**
     * A successful result without a user reports -1 and a failed result reports its API code, both
     * via onLoginError. On success the user is saved and made the cached account before
     * onLoginSuccess, so subclasses already see it as current.
     */
    protected void onTokenLoginResult(RegisterRequest api) {
        if (api.getAPIResult().isSuccessful()) {
            UserInfo login_userInfo = api.getUser();
            if (login_userInfo != null) {
                // Same userId as the snapshot: the previous account's local data moves onto the
                // new user before it is saved.
                if (lastAccount != null && login_userInfo.userId == lastAccount.userId)
                    login_userInfo.setLocalData(lastAccount.getLocalData());
                login_userInfo.save();
                GlobalDataCache.getInstance().setAccount(login_userInfo);
                OfflineSettings.getInstance().cancelContentFetch();
                onLoginSuccess(login_userInfo);
            } else {
                onLoginError(-1);
            }
        } else {
            onLoginError(api.getAPIResult().getErrorCode());
        }
    }

    /**
     * Stores the code but tells the listener only -1, not the code itself.
     */
    protected void onLoginError(int i) {
        errorCode = i;
        notifyLoginFinished(false);
    }

    /**
     * Reached only when the API result succeeded; a null user still reports -1. The user is saved
     * and cached before the listener gets 0, so a listener reading the cache sees the new account.
     */
    protected void onPassportLoginResult(LoginRequest result) {
        UserInfo login_userInfo = result.getUser();
        if (login_userInfo != null) {
            if (lastAccount != null && login_userInfo.userId == lastAccount.userId)
                login_userInfo.setLocalData(lastAccount.getLocalData());
            ExperimentConfigManager.getInstance().requestConfig();
            login_userInfo.save();
            GlobalDataCache.getInstance().setAccount(login_userInfo);
            OfflineSettings.getInstance().cancelContentFetch();
            RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.LOGIN);
            notifyLoginFinished(true);
        } else {
            notifyLoginFinished(false);
        }
    }


    /**
     * interface for any object interested in login finished event
     */
    public interface LoginListener {
        /**
         * @param errorCode: login result, 0 means success, -1 means fail, other error code means error
         *                 detail
         */
        void onLoginFinished(int errorCode);
    }

    /**
     * Unlike notifyLoginFinished, the listener receives the raw code here, for example 245 or
     * another server code.
     */
    protected void notifyErrorCode(int errorCode) {
        this.errorCode = errorCode;
        if (loginListener != null) {
            loginListener.onLoginFinished(errorCode);
        }
    }

    /**
     * true maps to 0 and false to -1; without a listener the call does nothing.
     */
    protected void notifyLoginFinished(boolean isSuccess) {
        if (loginListener != null) {
            loginListener.onLoginFinished(isSuccess ? 0 : -1);
        }
    }
}

package unnamed;

import android.content.Intent;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface LoginContract {

    /**
     * View side of the login screen. The presenter drives it through these callbacks.
     */
    interface LoginView extends BaseView<LoginPresenter> {

        void loginStart();

        void showProgressEnableLoginButton(boolean b);

        void handleLoginCancel(String msgId);

        void handleLoginFinish();

        void handleGetMobileCaptchaSuccess(int msgId, String countryCallingCode);

        void handleGetMobileCaptchaFail(int msgId, String mobile, String countryCallingCode);

    }

    /**
     * The presenter must receive attachView before the callbacks are used, and detachView when the
     * view goes away.
     */
    interface LoginPresenter extends BasePresenter {
        void loginWithMobile(String mobile, String captcha);

        void getMobileCaptcha(final String mobile);

        void attachView(LoginView view);

        void registerWithMobile(String mobile, String verificationCode);

        void detachView();

        void onMobileChanged(String mMobile);

        void resetPassword(String mMobile, String mVerificationCode);

        void onWeChatLogin();

        void onQQLogin();

        void onWeiboLogin();

        void onXiaomiLogin();

        void bindAccount(String mobile, String verificationCode);

        /**
         * The host activity forwards its activity results here, for example from third-party
         * sign-in screens.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void start();
    }
}

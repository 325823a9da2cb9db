/*
 * Declares the two sides of a login screen: LoginView receives progress, cancel, finish and
 * captcha results, while LoginPresenter takes the user's sign-in actions (guest, third-party,
 * password and mobile captcha), activity results and teardown.
 */
package unnamed;

import android.content.Intent;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface LoginContract {

    interface LoginView extends BaseView<LoginPresenter> {

        void loginStart();

        void showProgressEnableLoginButton(boolean b);

        void handleLoginCancel(String msgId);

        void handleLoginFinish();

        void handleGetMobileCaptchaSuccess(int msgId, String countryCallingCode);

        void handleGetMobileCaptchaFail(int msgId, String mobile, String countryCallingCode);

    }

    interface LoginPresenter extends BasePresenter {
        /**
         * Links the presenter to its view; BaseView is typed with LoginPresenter for the opposite
         * direction.
         */
        void setView(LoginView view);

        void onGuestLogin();

        void onQQLogin();

        void onWeiboLogin();

        void onWeChatLogin();

        void onXiaomiLogin();

        void passportLogin(String ydNumber, String password);

        void saveLastMobile(String phoneNumber);

        void onMobileLogin(String mobileNumber, String captcha);

        void onWellatroLogin(String ydNumber, String password);

        void setReferrer(String referrer);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void destroy();

        /**
         * The captcha outcome comes back through handleGetMobileCaptchaSuccess or
         * handleGetMobileCaptchaFail on the view.
         */
        void requestMobileCaptcha(String areaCode, String phoneNumber);
    }
}

/*
 * Runs the account login screen, where the user signs in with a mobile number and SMS code, with a
 * phone number or email and a password, as a guest, or through a third-party login. Every actual
 * request goes to a LoginContract presenter, which reports back through the LoginView callbacks.
 * onCreate inflates one of two layout sets depending on the application's isZixun flag, and only
 * the non-zixun set gets the mobile/password form wired by initLoginArea. The loginType field
 * drives most branches (hints, input types, validation and which presenter call a click makes) and
 * is kept across recreation through the saved-instance bundle. A static IntentCallback set by
 * launchActivityWithListener gets one success or cancel notice per screen, guarded by
 * loginFinished, and is cleared in onDestroy.
 */
package com.wellatro.news.ui.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Scene;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.settings.MobileResetPasswordActivity;
import com.wellatro.nightmode.widget.YdFrameLayout;
import com.wellatro.nightmode.widget.YdTextView;

import unnamed.LoginRequest;
import unnamed.LoginHelper;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.PassportLoginHelper;
import unnamed.LoginContract;
import unnamed.LoginPresenterImpl;
import unnamed.LoginPosition;
import unnamed.IntentCallback;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.ThemeManager;

/**
 * Acts as both click listener and presenter view: onClick routes button ids to the login flows,
 * and the presenter calls back into loginStart, handleLoginFinish and the captcha handlers.
 */
@NBSInstrumented
public class NormalLoginActivity extends HipuBaseAppCompatActivity implements View.OnClickListener, LoginContract.LoginView {
    private static final String TAG = NormalLoginActivity.class.getSimpleName();
    /**
     * Index 0 is the mobile row and index 1 the password/captcha row; highlightSelectedArea walks
     * this array to set or clear the emphasis background.
     */
    private View[] loginAreas = new View[2];
    private EditText[] inputFields = new EditText[2];
    /**
     * Read from the "guest_option" extra in onCreate and defaults to true when the extra is
     * absent; it only decides whether the guest entry is visible.
     */
    private boolean guestOption = false;
    /**
     * Position string from the launching screen; it is handed to the presenter and checked in
     * onBackPressed and onWeChatLogin.
     */
    private String requestPosition = null;
    /**
     * Makes sure the static loginListener gets only one of onCancel or onIntentReceived, even if
     * back is pressed and login also finishes.
     */
    private boolean loginFinished = false;
    /**
     * When true, onCreate returns before initLoginArea, so the form fields stay null;
     * onRestoreInstanceState and hideKeyboard check for null because of this.
     */
    private boolean zixunMode = false;

    /**
     * Starts in fast (SMS code) mode. The two mode links switch it, and onSaveInstanceState keeps
     * it across recreation.
     */
    private String loginType = LoginHelper.fastLoginTypeKey;
    /**
     * Created lazily, either in initLoginArea (fast mode only) or in startCaptchaCountdown. It is
     * cancelled when switching to password mode and cancelled and nulled in onDestroy.
     */
    private CountDownTimer captchaTimer = null;

    private LoginContract.LoginPresenter presenter;
    private TextView registrationPromptView;
    private LinearLayout mobileLayout;
    private LinearLayout passwordOrCaptchaLayout;
    private EditText mobileEditText;
    private EditText passwordOrCaptchaEditText;
    private TextView chooseMobileFastLoginView;
    private TextView choosePasswordLoginView;
    private YdTextView forgetPasswordOrCaptchaView;
    private Button loginButton;
    private TextView guestView;
    private ImageView clearMobileView;

    private String mobile;
    private String passwordOrCaptcha;
    private View progressBarLayout;
    /**
     * Static, so it outlives the activity instance that set it; onDestroy nulls it so a later
     * screen does not report to a stale callback.
     */
    private static IntentCallback loginListener;
    /**
     * Re-entry guard for the mobile TextWatcher: setText inside onTextChanged fires the watcher
     * again, and this flag makes that nested call only clear itself instead of formatting a second
     * time.
     */
    private boolean isFormattingMobile = false;

    /**
     * Does nothing for a null context or an Activity that is already finishing. SINGLE_TOP stops a
     * second copy from stacking on top of an open login screen. A non-Activity context has no task
     * to join, so NEW_TASK is added for it.
     */
    public static void launch(Context context, LoginPosition position, boolean guestOption) {
        if (context == null) return;

        final Intent intent = new Intent(context, NormalLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (position != null) {
            intent.putExtra("request_position", position.getPosition());
        }
        intent.putExtra("guest_option", guestOption);
        if (context instanceof Activity) {
            Activity instance = (Activity) context;
            if (instance.isFinishing()) {
                return;
            }
            instance.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Stores the callback in the static loginListener before starting. Only an Activity context is
     * started for a result; any other context falls back to a plain start with NEW_TASK, so
     * requestCode is not used there, but the listener is still set.
     */
    public static void launchActivityWithListener(Context context, IntentCallback loginResultListener, int requestCode, LoginPosition position) {
        if (context == null) return;

        final Intent intent = new Intent(context, NormalLoginActivity.class);
        intent.putExtra("guest_option", false);
        if (position != null) {
            intent.putExtra("request_position", position.getPosition());
        }

        loginListener = loginResultListener;
        if (context instanceof Activity) {
            Activity instance = (Activity) context;
            if (instance.isFinishing()) {
                return;
            }
            instance.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sets pageEnumId and pageTag before the page-view report and inflates the login areas before
     * initGuestViews and initLoginArea, because those look the views up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_login);
        Intent intent = getIntent();
        if (intent != null) {
            guestOption = intent.getBooleanExtra("guest_option", true);
            requestPosition = intent.getStringExtra("request_position");
        }
        setPresenter(new LoginPresenterImpl(this, this, requestPosition));
        this.zixunMode = HipuApplication.getInstance().isZixun;
        pageEnumId = 22;
        pageTag = "uiNormalLogin";
        // The main and secondary login areas each get a layout picked by zixunMode and are
        // inflated straight into their container frames.
        int loginLayoutId = zixunMode ? R.layout.xiaomi_login_area : R.layout.mobile_login_area_new;
        YdFrameLayout mainLoginArea = (YdFrameLayout) findViewById(R.id.main_login_area);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(loginLayoutId, mainLoginArea, true);

        int otherLoginLayoutId = zixunMode ? R.layout.zx_other_login_init : R.layout.yd_other_login;
        YdFrameLayout otherLoginArea = (YdFrameLayout) findViewById(R.id.other_login_area);
        inflater.inflate(otherLoginLayoutId, otherLoginArea, true);

        setTitleText(getString(R.string.login));

        loginFinished = false;
        if ("ydtxz".equals("design")) {
            findViewById(R.id.btnXiaomiLogin).setVisibility(View.GONE);
        }
        if ("dress".equals("design") || "food".equals("design") || "slim".equals("design")) {
            findViewById(R.id.btnWeChatLoginLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnWeChatLoginLayout).setVisibility(View.GONE);
        }
        // The secondary login layout's own login button row is always hidden here, whatever the
        // mode.
        findViewById(R.id.btnXiaomiLoginLayout).setVisibility(View.GONE);

        UserActionReporter.reportPageView(getPageEnumid(), (ContentValues) null);
        initGuestViews();

        // Zixun mode stops here, with only the guest and secondary views wired;
        // onMobileImageViewClick later swaps in the mobile form and calls initLoginArea itself.
        if (zixunMode) return;

        initLoginArea();
    }

    /**
     * Runs in both modes, so progressBarLayout is always set, and the later calls to
     * showProgressEnableLoginButton in onBackPressed and onDestroy can rely on it.
     */
    private void initGuestViews() {
        guestView = (TextView) findViewById(R.id.guest);
        guestView.setOnClickListener(this);
        progressBarLayout = findViewById(R.id.progressBar_layout);
        showProgressEnableLoginButton(false);

        if (guestOption) {
            guestView.setVisibility(View.VISIBLE);
        } else {
            guestView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the mobile/password form and must run after its layout is in the view tree: from
     * onCreate, or from onMobileImageViewClick after the scene change. The two mode links act only
     * when the mode actually changes, so clicking the current mode keeps the typed text.
     */
    private void initLoginArea() {
        chooseMobileFastLoginView = (TextView) findViewById(R.id.choose_mobile_fast_login);
        choosePasswordLoginView = (TextView) findViewById(R.id.choose_password_login);
        chooseMobileFastLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (!LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
                    loginType = LoginHelper.fastLoginTypeKey;
                    presenter.setReferrer(loginType);
                    resetInputs();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        choosePasswordLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (!LoginHelper.passwordLoginTypeKey.equalsIgnoreCase(loginType)) {
                    loginType = LoginHelper.passwordLoginTypeKey;
                    presenter.setReferrer(loginType);
                    resetInputs();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mobileEditText = (EditText) findViewById(R.id.login_mobile);
        passwordOrCaptchaEditText = (EditText) findViewById(R.id.password_or_captcha);
        //这里的数组顺序要和对应的field顺序一致
        inputFields[0] = mobileEditText;
        inputFields[1] = passwordOrCaptchaEditText;

        mobileEditText.setOnClickListener(this);
        passwordOrCaptchaEditText.setOnClickListener(this);

        mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        passwordOrCaptchaLayout = (LinearLayout) findViewById(R.id.password_or_captcha_layout);
        //这里的数组顺序要和对应的field顺序一致
        loginAreas[0] = mobileLayout;
        loginAreas[1] = passwordOrCaptchaLayout;

        // Clearing also nulls the cached mobile, which validateMobileInput sets again on the next
        // submit.
        clearMobileView = (ImageView) findViewById(R.id.clear_login_mobile);
        clearMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mobileEditText.setText(null);
                mobile = null;
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        registrationPromptView = (TextView) findViewById(R.id.registration_prompt);
        forgetPasswordOrCaptchaView = (YdTextView) findViewById(R.id.forgetpassword_or_getCaptcha);
        forgetPasswordOrCaptchaView.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);

        // The timer is tied to the captcha/forget view, which doubles as the get-code button in
        // fast mode. It is created only once, here or in startCaptchaCountdown.
        if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType) && captchaTimer == null) {
            captchaTimer = LoginHelper.createCountDownTimer(forgetPasswordOrCaptchaView);
        }
        // resetInputs empties both fields before setupInputListeners attaches the watchers and
        // fills in the saved mobile, so the prefill is not wiped.
        resetInputs();
        setupInputListeners();
    }

    /**
     * Used on first build and on every mode switch: it hides the spinner, empties both fields,
     * clears the row highlight and keyboard, and then reapplies the mode's hints and input types.
     */
    private void resetInputs() {
        showProgressEnableLoginButton(false);
        passwordOrCaptchaEditText.setText(null);
        mobileEditText.setText(null);
        //reset input field focus
        highlightSelectedArea(null);
        hideKeyboard();
        updateLoginModeViews();
    }

    /**
     * Applies the look of the current loginType. Fast mode shows the code in plain digits on a
     * phone keypad and shows the registration prompt. Password mode masks the password, allows
     * phone or email text, and turns the shared view into a "forgot password" link.
     */
    private void updateLoginModeViews() {
        LoginHelper.resetFocus(mobileLayout, mobileEditText);
        LoginHelper.resetFocus(passwordOrCaptchaLayout, passwordOrCaptchaEditText);

        if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
            chooseMobileFastLoginView.setTextColor(getResources().getColor(R.color.text_blue));

            if (ThemeManager.getInstance().isNightMode()) {
                choosePasswordLoginView.setTextColor(getResources().getColor(R.color.login_txt_color_nt));
            } else {
                choosePasswordLoginView.setTextColor(getResources().getColor(R.color.login_txt_color));
            }

            mobileEditText.setHint(R.string.fast_login_mobile_hint);
            mobileEditText.setInputType(InputType.TYPE_CLASS_PHONE);

            passwordOrCaptchaEditText.setHint(R.string.fast_login_mobile_captcha_hint);
            passwordOrCaptchaEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordOrCaptchaEditText.setInputType(InputType.TYPE_CLASS_PHONE);

            forgetPasswordOrCaptchaView.setText(R.string.fast_login_get_mobile_captcha_hint);
            forgetPasswordOrCaptchaView.setTextColor(getResources().getColor(R.color.text_blue));
            registrationPromptView.setVisibility(View.VISIBLE);
        } else {
            // Leaving fast mode stops any running code countdown and re-enables the shared view,
            // since it now has to work as the forgot-password link.
            if (captchaTimer != null) {
                captchaTimer.cancel();
                if (forgetPasswordOrCaptchaView != null) {
                    forgetPasswordOrCaptchaView.setEnabled(true);
                }
            }

            if (ThemeManager.getInstance().isNightMode()) {
                chooseMobileFastLoginView.setTextColor(getResources().getColor(R.color.login_txt_color_nt));
            } else {
                chooseMobileFastLoginView.setTextColor(getResources().getColor(R.color.login_txt_color));
            }


            choosePasswordLoginView.setTextColor(getResources().getColor(R.color.text_blue));

            mobileEditText.setHint(R.string.login_mobile_or_email);
            mobileEditText.setInputType(InputType.TYPE_CLASS_TEXT);

            passwordOrCaptchaEditText.setHint(R.string.login_pwd_prompt);
            passwordOrCaptchaEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordOrCaptchaEditText.setInputType(InputType.TYPE_CLASS_TEXT);

            forgetPasswordOrCaptchaView.setText(R.string.forget_password);
            registrationPromptView.setVisibility(View.INVISIBLE);

            if (ThemeManager.getInstance().isNightMode()) {
                forgetPasswordOrCaptchaView.setTextColor(getResources().getColor(R.color.title_text_nt));
            } else {
                forgetPasswordOrCaptchaView.setTextColor(getResources().getColor(R.color.title_text));
            }
        }
    }

    /**
     * The login button starts with the inactive background, and only the password/captcha watcher
     * changes it later. The last mobile is read from this activity's private preferences under
     * "lastMobile" and used only if it is a valid number; it is formatted with separators in fast
     * mode and left raw in password mode.
     */
    private void setupInputListeners() {
        LoginHelper.setLoginButtonBackground(loginButton, false);
        final SharedPreferences pref = getPreferences(MODE_PRIVATE);
        String lastMobile = pref.getString("lastMobile", null);
        if (!TextUtils.isEmpty(lastMobile) && LoginHelper.isValidPhoneNumber(lastMobile)) {
            if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
                mobileEditText.setText(LoginHelper.formatPhoneNumber(lastMobile, LoginHelper.phoneSeparator));
            } else {
                mobileEditText.setText(lastMobile);
            }
        }
        // Called once by hand because the saved number was set before the watcher below was
        // attached.
        updateClearButton();
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateClearButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The formatting runs only in fast mode, where the number is shown with
                // separators; password mode accepts free text such as an email.
                if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
                    String mobileStr = s.toString();
                    // At most 13 characters are kept; longer input is cut and the cursor moved to
                    // the end. The setText call re-enters this watcher with the 13-character text,
                    // which then takes the formatting branch.
                    if (mobileStr.length() > 13) {
                        String result = mobileStr.substring(0, 13);
                        LogUtils.d2("result", result);
                        mobileEditText.setText(result);
                        mobileEditText.setSelection(13);
                    } else {
                        if (isFormattingMobile) {
                            isFormattingMobile = false;
                        } else {
                            isFormattingMobile = true;
                            // All separators are stripped and the number formatted again on every
                            // edit, so pasted or deleted characters always end up regrouped.
                            String newPhone = s.toString().replace(LoginHelper.phoneSeparator, "");
                            newPhone = LoginHelper.formatPhoneNumber(newPhone, LoginHelper.phoneSeparator);
                            int selectionStart = mobileEditText.getSelectionStart();
                            // before >= count means characters were removed. A cursor at 4 or 9
                            // moves back one on deletion and forward one on insertion. For
                            // example, typing a digit that leaves the cursor at 4 puts it at 5
                            // after formatting.
                            if (before >= count) {
                                if (selectionStart == 9 || selectionStart == 4) {
                                    selectionStart -= 1;
                                }
                            } else {
                                if (selectionStart == 9 || selectionStart == 4) {
                                    selectionStart += 1;
                                }
                            }
                            mobileEditText.setText(newPhone);
                            // The adjusted cursor can point past the end of the shorter formatted
                            // text; setSelection then throws, and the cursor goes to the end
                            // instead.
                            try {
                                mobileEditText.setSelection(selectionStart);
                            } catch (Exception e) {
                                mobileEditText.setSelection(newPhone.length());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        passwordOrCaptchaEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only changes how the login button looks; a click with an empty field is
                // still caught by checkCodeOrPassword.
                if (s.toString().length() == 0) {
                    LoginHelper.setLoginButtonBackground(loginButton, false);
                } else {
                    LoginHelper.setLoginButtonBackground(loginButton, true);
                }
            }
        });
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightSelectedArea(mobileLayout);
                }
            }
        });
        passwordOrCaptchaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightSelectedArea(passwordOrCaptchaLayout);
                }
            }
        });
    }

    /**
     * The clear icon shows only while the mobile field has text; the watcher calls this before and
     * after every change.
     */
    private void updateClearButton() {
        if (mobileEditText.getText().length() == 0) {
            clearMobileView.setVisibility(View.GONE);
        } else {
            clearMobileView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * super runs first, so the screen is already finishing. When opened for a cookie refresh,
     * leaving falls back to a guest login. A listener that has not been told yet gets onCancel
     * once.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        showProgressEnableLoginButton(false);

        if (LoginHelper.cookieRefreshKey.equalsIgnoreCase(requestPosition)) {
            presenter.onGuestLogin();
        }

        if (loginListener != null && !loginFinished) {
            loginFinished = true;
            loginListener.onCancel();
        }
        UserActionReporter.reportAction(3154, 22);
    }

    /**
     * The null check covers zixun mode, where the form was never bound.
     */
    private void hideKeyboard() {
        // hide keyboard
        if (passwordOrCaptchaEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordOrCaptchaEditText.getWindowToken(), 0);
        }
    }

    /**
     * Nulling the static listener keeps a finished screen from being notified or holding the
     * callback. The countdown is cancelled so it stops updating a destroyed view, and the
     * presenter is destroyed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (loginListener != null) {
            loginListener = null;
            loginFinished = false;
        }

        if (captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer = null;
        }
        presenter.destroy();
        showProgressEnableLoginButton(false);
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
        LogUtils.d2(TAG, "onDestrory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the login mode is saved; typed text is not saved here.
        outState.putString("current_choose_mobile_login_type", loginType);
        super.onSaveInstanceState(outState);
    }


    /**
     * onCreate has already built the form in the default fast mode, so a restored password mode
     * has to be applied again. The null check skips this in zixun mode, where no form exists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            loginType = savedInstanceState.getString("current_choose_mobile_login_type");
            if (chooseMobileFastLoginView != null) {
                updateLoginModeViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.forgetpassword_or_getCaptcha:
                onGetCaptchaOrForgetClick();
                break;
            case R.id.btnLogin:
                onLoginClick();
                break;
            case R.id.guest:
                presenter.onGuestLogin();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * The shared link sends a code in fast mode and opens password reset in password mode.
     */
    private void onGetCaptchaOrForgetClick() {
        if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
            requestCaptcha(null);
        } else {
            onForgetPassword();
        }
    }

    private void onLoginClick() {
        if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
            loginWithCaptcha();
        } else {
            onPasswordLogin();
        }
    }

    /**
     * validateMobileInput must pass first, since it fills the mobile field with the
     * country-code-prefixed number sent to the presenter. The countdown starts before the request,
     * so the button is disabled at once.
     */
    private void requestCaptcha(final String scene) {
        if (validateMobileInput()) {
            UserActionReporter.reportAction(3153, 22);
            ReportTracker.onEvent(NormalLoginActivity.this, "getMobileCaptcha");
            startCaptchaCountdown();
            presenter.requestMobileCaptcha(scene, mobile);
        }
    }

    /**
     * The timer is created here if it does not exist yet, for example when the screen was restored
     * into password mode and the user then switched to fast mode.
     */
    private void startCaptchaCountdown() {
        forgetPasswordOrCaptchaView.setTextColor(getResources().getColor(R.color.text_grey));
        forgetPasswordOrCaptchaView.setEnabled(false);
        if (captchaTimer != null) {
            captchaTimer.start();
        } else {
            captchaTimer = LoginHelper.createCountDownTimer(forgetPasswordOrCaptchaView);
            captchaTimer.start();
        }
    }


    /**
     * Validates the mobile first and then caches the field text in passwordOrCaptcha for the
     * presenter calls. An empty value gets a mode-specific toast, and fast mode also needs at
     * least 4 characters: "123" fails as a code but passes as a password.
     */
    private boolean checkCodeOrPassword() {
        if (validateMobileInput()) {
            passwordOrCaptcha = passwordOrCaptchaEditText.getText().toString();
            if (TextUtils.isEmpty(passwordOrCaptcha)) {
                int resId = R.string.password_is_empty;
                if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
                    resId = R.string.code_is_empty;
                }
                ToastUtils.showToast(getString(resId), false);
                return false;
            } else if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)/*快捷登录，验证码校验*/
                    && passwordOrCaptcha.length() < 4) {
                ToastUtils.showToast(getString(R.string.code_length_wrong), false);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * On success it sets the mobile field as a side effect. In fast mode separators are stripped
     * and the number must be valid, then the default country code is prepended. In password mode
     * any input with "@" is kept as-is as an email; anything else must be a valid phone number and
     * gets the same prefix.
     */
    private boolean validateMobileInput() {
        String inputString = mobileEditText.getText().toString();
        if (LoginHelper.fastLoginTypeKey.equalsIgnoreCase(loginType)) {
            inputString = inputString.replaceAll(LoginHelper.phoneSeparator, "");
            if (TextUtils.isEmpty(inputString)) {
                ToastUtils.showToast(getResources().getString(R.string.mobile_is_empty), false);
                return false;
            } else if (!LoginHelper.isValidPhoneNumber(inputString)) {//不为空，且手机号非法
                ToastUtils.showToast(getResources().getString(R.string.mobile_wrong), false);
                return false;
            } else {
                mobile = LoginHelper.defaultCountryCode + inputString;
            }
        } else {
            if (TextUtils.isEmpty(inputString)) {
                ToastUtils.showToast(getResources().getString(R.string.account_is_empty), false);
                return false;
            }
            if (inputString.contains("@")) {
                mobile = inputString;
            } else {//输入的为手机号
                if (!LoginHelper.isValidPhoneNumber(inputString)) {
                    ToastUtils.showToast(getResources().getString(R.string.mobile_wrong), false);
                    return false;
                }
                mobile = LoginHelper.defaultCountryCode + inputString;
            }
        }

        return true;
    }

    /**
     * Passing null clears every row. Otherwise the row that matches by reference gets the emphasis
     * drawable and the others are cleared. View.setBackground exists only from JELLY_BEAN, so
     * older versions paint a fully transparent color instead.
     */
    private void highlightSelectedArea(View focusArea) {
        int count = loginAreas.length;
        for (int i = 0; i < count; i++) {
            if (focusArea == null || focusArea != loginAreas[i]) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    loginAreas[i].setBackground(null);
                } else {
                    loginAreas[i].setBackgroundColor(Color.parseColor("#00000000"));
                }
            } else {
                focusArea.setBackgroundResource(R.drawable.login_box_emphasized);
            }
        }
    }

    public void onForgetPassword() {
        hideKeyboard();
        MobileResetPasswordActivity.launch(this);
        ReportTracker.onEvent(this, "mobile_reset_password");
        UserActionReporter.reportActionIdType801(pageEnumId, "mobile_reset_password");
    }

    /**
     * Fast mode saves the number for the next prefill before logging in; the password flow does
     * not save it.
     */
    private void loginWithCaptcha() {
        if (checkCodeOrPassword()) {
            presenter.saveLastMobile(mobile);
            presenter.onMobileLogin(mobile, passwordOrCaptcha);
        }
    }

    public void onPasswordLogin() {
        if (checkCodeOrPassword()) {
            presenter.onWellatroLogin(mobile, passwordOrCaptcha);
        }
    }

    /**
     * Sends the token with the password last cached by checkCodeOrPassword, so it depends on an
     * earlier password submit in this screen.
     */
    public void attemptPasswordLogin(String authToken) {
        presenter.passportLogin(authToken, passwordOrCaptcha);
    }

    public void onWeiboLogin(View v) {
        presenter.onWeiboLogin();
    }

    /**
     * For the two we-media request positions this login is refused with a toast and the presenter
     * is never called.
     */
    public void onWeChatLogin(View v) {
        if (!TextUtils.isEmpty(requestPosition) && (LoginPosition.WEBVIEW_WEMEDIA.toString().equalsIgnoreCase(requestPosition)
                || LoginPosition.MINE_WEMEDIA.toString().equalsIgnoreCase(requestPosition))) {
            ToastUtils.showToast(getResources().getString(R.string.wechat_accout_cannot_apply_wedia), false);
        } else {
            presenter.onWeChatLogin();
        }
    }

    public void onXiaomiLogin(View v) {
        presenter.onXiaomiLogin();
    }

    public void onQQLogin(View v) {
        presenter.onQQLogin();
    }

    /**
     * Runs in both modes because progressBarLayout is bound in initGuestViews; it only switches
     * the overlay's visibility.
     */
    @Override
    public void showProgressEnableLoginButton(boolean loading) {

        if (loading) {
            progressBarLayout.setVisibility(View.VISIBLE);
        } else {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the extra layout into the secondary area, then switches the main area to the mobile
     * form scene with a fade and bounds change over 300 ms. initLoginArea runs last because the
     * form's views exist only once the scene has been entered.
     */
    public void onMobileImageViewClick(View v) {
        ViewGroup otherLoginArea = (ViewGroup) findViewById(R.id.other_login_area);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TransitionSet outFinalSet = new TransitionSet();
        outFinalSet.addTransition(new Fade());
        outFinalSet.setOrdering(0);
        outFinalSet.setDuration(300L);
        outFinalSet.setInterpolator(new AccelerateInterpolator());
        TransitionManager.beginDelayedTransition(otherLoginArea, outFinalSet);
        inflater.inflate(R.layout.zx_other_login_xiaomi, otherLoginArea, true);

        Scene loginAreaScene = Scene.getSceneForLayout((ViewGroup) findViewById(R.id.main_login_area),
                R.layout.mobile_login_area_new, this);
        TransitionSet outFinalSet2 = new TransitionSet();
        outFinalSet2.addTransition(new Fade());
        outFinalSet2.addTransition(new ChangeBounds());
        outFinalSet2.setOrdering(0);
        outFinalSet2.setDuration(300L);
        outFinalSet2.setInterpolator(new AccelerateInterpolator());
        TransitionManager.go(loginAreaScene, outFinalSet2);
        initLoginArea();
    }

    /**
     * Called when a login request starts: it hides the keyboard and shows the spinner until the
     * result handlers finish.
     */
    @Override
    public void loginStart() {
        hideKeyboard();
        showProgressEnableLoginButton(true);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public void handleLoginCancel(String toastTips) {

    }

    @Override
    public void handleGetMobileCaptchaSuccess(int code, String message) {
        LoginHelper.showSendCodeError(code, message);
    }

    @Override
    public void handleGetMobileCaptchaFail(int code, String accountType, String mobile) {
        if (code == 220) {//切换其他登陆方式
            UserActionReporter.reportAction(3155, 22);
            LightLoginActivity.launch(this, LoginPosition.UNKNOW, 0, this.mobile);
        } else {
            LoginHelper.showSendCodeError(code, accountType);
        }
    }

    /**
     * Tells a waiting listener of success once, then returns RESULT_OK with AccountChanged=true to
     * a caller that started this screen for a result, and closes with the slide-out animation.
     */
    @Override
    public void handleLoginFinish() {
        LogUtils.d2(TAG, "loginStateProcessed" + loginFinished);
        if (loginListener != null && !loginFinished) {
            loginListener.onIntentReceived(null);
            loginFinished = true;
        }
        // signed in: the "me" tab shows the account and binds its push token again
        setResult(RESULT_OK, new Intent().putExtra("AccountChanged", true));
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /**
     * Called by the passport login helper with the failed request; any code other than 245 is
     * ignored here.
     */
    PassportLoginHelper.PassportErrorListener messageListener = new PassportLoginHelper.PassportErrorListener() {
        @Override
        public void onPassportError(LoginRequest objLoginRequest) {
            // code 245: retry as password login with the returned token
            if (objLoginRequest.getResult().getCode() == 245) {
                String authToken = objLoginRequest.getResult().getData().optString("token");
                attemptPasswordLogin(authToken);
            }
        }
    };

    /**
     * Hands the result to the presenter unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        presenter.onActivityResult(requestCode, resultCode, intent);
    }
}

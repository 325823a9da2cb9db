/*
 * Signs a user in with an 11-digit mobile number and a password. onLogin validates the fields
 * through checkInput, which stores the number with an 86 prefix, then hands a UserInfo with a
 * hashed password to PassportLoginHelper; the result arrives in onLoginFinished. On success the
 * bare number is saved in this activity's preferences so onCreate can prefill it next time; on
 * failure the form is unlocked again. The forgot-password link opens MobileResetPasswordActivity
 * for result, and a number it returns is held in the mobile field until onResume writes it into
 * the input. The active flag makes results that arrive after onBack be ignored.
 */
package com.wellatro.news.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.AccountApi;
import unnamed.AccountRequest;
import unnamed.BaseLoginHelper;
import unnamed.PassportLoginHelper;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserInfo;

@Deprecated
@NBSInstrumented
public class MobileLoginAcivity extends HipuBaseAppCompatActivity implements View.OnClickListener, BaseLoginHelper.LoginListener {
    public static final int RESET_PASSWORD = 1;
    public static final String KEY_MOBILE = "m";
    private static String TAG = MobileLoginAcivity.class.getSimpleName();
    private ViewGroup mobileLines;
    private ViewGroup passwordLines;
    private ImageView showPwdIcon;
    private PassportLoginHelper loginTask = null;
    private EditText mobileEdit = null;
    private EditText passwordEdit = null;
    private Button loginButton = null;
    private TextView forgetPwdText = null;
    /**
     * Holds the number with its 86 prefix after checkInput, or the value returned by the reset
     * screen. onResume and onLoginFinished read it.
     */
    private String mobile = null;
    private String password = null;
    /**
     * Set in onCreate and cleared in onBack; onLoginFinished acts only while it is true.
     */
    private boolean active = false;
    private boolean pwdVisible = false;

    /**
     * Colors every child view of an underline group. A focused group gets the selected color in
     * both themes; otherwise it gets the day or night unselected color.
     */
    private void setUnderlinesSelected(ViewGroup lines, boolean selected) {
        if (lines != null) {
            int count = lines.getChildCount();
            boolean nightMode = ThemeManager.getInstance().isNightMode();
            int color;
            if (selected) {
                for (int i = 0; i < count; ++i) {
                    color = this.getResources().getColor(R.color.underlinesSelected);
                    lines.getChildAt(i).setBackgroundColor(color);
                }
            } else {
                for (int i = 0; i < count; ++i) {
                    if (nightMode) {
                        color = this.getResources().getColor(R.color.underlinesNotSelected_nt);
                    } else {
                        color = this.getResources().getColor(R.color.underlinesNotSelected);
                    }
                    lines.getChildAt(i).setBackgroundColor(color);
                }
            }
        }

    }

    /**
     * A background alpha of 102 out of 255 shows the disabled button at 40% opacity; enabling
     * restores the full 255.
     */
    private void setLoginButtonState(Boolean enable, String text) {
        if (enable) {
            loginButton.getBackground().setAlpha(255);
        } else {
            loginButton.getBackground().setAlpha(102);
        }

        this.loginButton.setEnabled(enable);
        this.loginButton.setText(text);
    }

    /**
     * Checks run in order (empty, length, first digit, then password), and only the first problem
     * found is toasted.
     */
    private boolean checkInput() {
        boolean ok = false;
        // The password is read before any check. The mobile field is set as soon as the number
        // passes, even when the password then fails.
        this.password = this.passwordEdit.getText().toString();
        String input = this.mobileEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToast(this.getResources().getString(R.string.mobile_is_empty), false);
        } else if (input.length() != 11) {
            ToastUtils.showToast(this.getResources().getString(R.string.mobile_length_wrong), false);
        } else if (input.charAt(0) != 49) {
            ToastUtils.showToast(this.getResources().getString(R.string.mobile_wrong), false);
        } else {
            // An 11-digit input becomes a 13-character string here, which is the layout onResume's
            // substring(2, 13) relies on.
            this.mobile = "86" + input;
            if (TextUtils.isEmpty(this.password)) {
                ToastUtils.showToast(this.getString(R.string.password_is_empty), false);
            } else {
                ok = true;
            }
        }

        return ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.fromPage = "uiMobileLogin";
        super.onCreate(savedInstanceState);
        // The framework requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        if (isNightMode) {
            this.setContentView(R.layout.mobile_login_acivity_night);
        } else {
            this.setContentView(R.layout.mobile_login_acivity);
        }

        this.setTitleText(this.getString(R.string.wellatro_mobile_login_title));
        this.active = true;
        this.mobileEdit = (EditText) this.findViewById(R.id.mobile);
        this.mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MobileLoginAcivity.this.setUnderlinesSelected(MobileLoginAcivity.this.mobileLines, hasFocus);
            }
        });
        this.passwordEdit = (EditText) this.findViewById(R.id.password);
        this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MobileLoginAcivity.this.setUnderlinesSelected(passwordLines, hasFocus);
            }
        });
        this.mobileLines = (ViewGroup) this.findViewById(R.id.linesForMobile);
        this.passwordLines = (ViewGroup) this.findViewById(R.id.linesForPassword);
        // Both groups start in the unselected color. The focus listeners above read these fields
        // only when they fire, so assigning the groups after registering the listeners works.
        this.setUnderlinesSelected(this.mobileLines, false);
        this.setUnderlinesSelected(this.passwordLines, false);
        this.loginButton = (Button) this.findViewById(R.id.btnLogin);
        this.setLoginButtonState(true, this.getResources().getString(R.string.login));
        this.loginButton.setOnClickListener(this);
        AccountApi.getPlaceholder();
        // getPreferences gives a file private to this activity. A saved lastMobile fills the
        // number field and moves focus to the password.
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        String last = prefs.getString("lastMobile", null);
        if (!TextUtils.isEmpty(last)) {
            this.mobileEdit.setText(last);
            this.passwordEdit.requestFocus();
        } else {
            this.mobileEdit.requestFocus();
        }

        this.forgetPwdText = (TextView) this.findViewById(R.id.txtForgetPwd);
        this.forgetPwdText.setOnClickListener(this);
        this.showPwdIcon = (ImageView) this.findViewById(R.id.showPwd);
        this.showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                MobileLoginAcivity.this.onShowPwd(view);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // substring(2, 13) needs this.mobile to hold at least 13 characters, as the 86-prefixed
        // form from checkInput does. The field is then set to null so the value is written in only
        // once.
        if (!TextUtils.isEmpty(this.mobile)) {
            this.mobileEdit.getText().clear();
            // drop the "86" country prefix
            this.mobileEdit.setText(this.mobile.substring(2, 13));
            this.mobileEdit.setSelection(11);
            this.mobile = null;
        }

        InputMethodManager m = (InputMethodManager) this.getSystemService("input_method");
        // The keyboard is forced open on every resume.
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void onBack() {
        InputMethodManager mgr = (InputMethodManager) this.getSystemService("input_method");
        mgr.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
        this.active = false;
        this.setResult(RESULT_CANCELED);
        this.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /**
     * Hides the keyboard first. If input is valid, it locks the button, both fields and the forgot
     * link until onLoginFinished unlocks them or the screen closes.
     */
    public void onLogin() {
        InputMethodManager mgr = (InputMethodManager) this.getSystemService("input_method");
        mgr.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
        if (this.checkInput()) {
            this.setLoginButtonState(false, this.getResources().getString(R.string.login_ing));
            this.mobileEdit.setEnabled(false);
            this.passwordEdit.setEnabled(false);
            this.forgetPwdText.setEnabled(false);
            this.loginTask = new PassportLoginHelper(this, null);
            this.loginTask.setLoginListener(this);
            UserInfo userInfo = new UserInfo();
            userInfo.username = this.mobile;
            // The hash takes the lowercased 86-prefixed username and the raw password, and
            // accountType 1 is passed along with them.
            userInfo.password = AccountRequest.hashPassword(this.mobile.toLowerCase(), this.password);
            userInfo.accountType = 1;
            this.loginTask.login(userInfo);
        }

    }

    @Override
    public void onClick(View v) {
        // The trace engine's enter and exit calls bracket every click dispatched here.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnBack) {
            this.onBack();
        } else if (v.getId() == R.id.txtForgetPwd) {
            // Request code 1 equals RESET_PASSWORD and is the code onActivityResult checks for.
            this.startActivityForResult(new Intent(this, MobileResetPasswordActivity.class), 1);
            ReportTracker.onEvent(this, "mobile_reset_password");
        } else if (v.getId() == R.id.btnLogin) {
            this.onLogin();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "m" is the extra MobileResetPasswordActivity puts, same as KEY_MOBILE.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The returned number is not shown yet; onResume, which runs after this callback,
            // writes it into the input.
            this.mobile = data.getStringExtra("m");
        }

    }

    @Override
    public void onLoginFinished(int status) {
        // Results are dropped once onBack has cleared active.
        if (this.active) {
            if (status == 0) { // ok
                // Prefers the prefixed number from checkInput and strips 86, so lastMobile stores
                // the 11 digits the user typed. Falling back to the field text covers a null
                // mobile.
                String m = this.mobile != null ? this.mobile : this.mobileEdit.getText().toString();
                if (m.startsWith("86")) {
                    m = m.substring("86".length());
                }
                // The same per-activity file read in onCreate.
                SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lastMobile", m);
                // commit writes synchronously, so the number is stored before finish closes the
                // screen.
                editor.commit();
                this.setResult(RESULT_OK);
                this.finish();
                this.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
            } else {
                this.setLoginButtonState(true, this.getResources().getString(R.string.login));
                this.mobileEdit.setEnabled(true);
                this.passwordEdit.setEnabled(true);
                this.forgetPwdText.setEnabled(true);
                InputMethodManager m = (InputMethodManager) this.getSystemService("input_method");
                // Failure reopens the keyboard. Only error codes 30 and 31 get the
                // incorrect-password toast; other codes show nothing here.
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                if (this.loginTask.getErrorCode() == 30 || this.loginTask.getErrorCode() == 31) {
                    ToastUtils.showToastRes(R.string.error_incorrect_password, false);
                }
            }
        }

    }

    /**
     * Toggles between plain and masked password text. The selection is captured first and restored
     * afterwards, since swapping the transformation method can reset the cursor.
     */
    private void onShowPwd(View view) {
        int start = this.passwordEdit.getSelectionStart();
        int end = this.passwordEdit.getSelectionEnd();
        this.pwdVisible = !this.pwdVisible;
        if (this.pwdVisible) {
            this.passwordEdit.setTransformationMethod(null);
            this.showPwdIcon.setImageResource(R.drawable.register_display_icon_h);
        } else {
            this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.showPwdIcon.setImageResource(R.drawable.register_display_icon);
        }

        this.passwordEdit.setSelection(start, end);
    }
}

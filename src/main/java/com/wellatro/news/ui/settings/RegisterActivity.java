/*
 * Checks the typed account and password, then hands them to PassportLoginHelper.register, whose
 * onLoginFinished callback decides the outcome: status 0 toasts success and finishes with
 * RESULT_OK, which LoginActivity takes as signed in; any other status unlocks the button and shows
 * one generic failure toast.
 */
package com.wellatro.news.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.BaseLoginHelper;
import unnamed.PassportLoginHelper;
import unnamed.ToastUtils;
import unnamed.UserInfo;

/**
 * Creates an account with a user name (or email) and password, then signs in with it. The result
 * is RESULT_OK once signed in.
 */
public class RegisterActivity extends HipuBaseAppCompatActivity implements View.OnClickListener, BaseLoginHelper.LoginListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private PassportLoginHelper registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.fromPage = "uiRegister";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        setTitleText(getString(R.string.register));
        accountEdit = (EditText) findViewById(R.id.edtAccount);
        passwordEdit = (EditText) findViewById(R.id.edtPassword);
        registerButton = (Button) findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister) {
            onRegister();
        }
    }

    private void onRegister() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(getString(R.string.account_is_empty), false);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getString(R.string.password_is_empty), false);
            return;
        }
        // Length counts Java chars, so "abc12" (5) is rejected and "abc123" (6) passes; this check
        // runs only after the empty test.
        if (password.length() < 6) {
            ToastUtils.showToast(getString(R.string.pass_length_wrong), false);
            return;
        }
        // The button stays disabled until onLoginFinished reports a failure, so a second tap can't
        // start another request.
        registerButton.setEnabled(false);
        registerButton.setText(R.string.register_ing);
        // PassportLoginHelper signs in with the new account as soon as it is created.
        registerTask = new PassportLoginHelper(this, null);
        registerTask.setLoginListener(this);
        UserInfo user = new UserInfo();
        user.username = account;
        // Account type 1, the same value LoginActivity uses.
        user.accountType = 1;
        // The password is set as typed, not hashed with the account as LoginActivity does before
        // login.
        user.password = password;
        registerTask.register(user);
    }

    @Override
    public void onLoginFinished(int status) {
        // Results arriving after the screen started finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (status == 0) {
            ToastUtils.showToastRes(R.string.mobile_register_success, false);
            setResult(RESULT_OK);
            finish();
            return;
        }
        registerButton.setEnabled(true);
        registerButton.setText(R.string.register);
        // The status value is not shown; every failure gets the same message.
        ToastUtils.showToastRes(R.string.error_mobile_register_failed, false);
    }
}

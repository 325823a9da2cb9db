/*
 * Validates the typed account and password, hashes the password against the lower-cased account,
 * and hands both to PassportLoginHelper, which reports back through onLoginFinished. The login
 * button is locked while a request runs and unlocked only on failure. The register screen is
 * started for a result, and its success closes this screen with RESULT_OK as well.
 */
package com.wellatro.news.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.AccountRequest;
import unnamed.BaseLoginHelper;
import unnamed.LoginHelper;
import unnamed.PassportLoginHelper;
import unnamed.ToastUtils;
import unnamed.UserInfo;

/**
 * Logs in with a user name (or email) and password. The result is RESULT_OK once signed in;
 * "from" names the caller ("comment" from the comment login).
 */
public class LoginActivity extends HipuBaseAppCompatActivity implements View.OnClickListener, BaseLoginHelper.LoginListener {
    public static final int REQUEST_CODE_REGISTER = 1;

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private PassportLoginHelper loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.fromPage = "uiLogin";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        setTitleText(getString(R.string.login));
        accountEdit = (EditText) findViewById(R.id.edtAccount);
        passwordEdit = (EditText) findViewById(R.id.edtPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            onLogin();
        }
    }

    public void onRegister(View v) {
        Intent i = new Intent(this, RegisterActivity.class);
        // Passes the caller's "from" extra on unchanged, or null if none was given.
        i.putExtra("from", getIntent().getStringExtra("from"));
        startActivityForResult(i, REQUEST_CODE_REGISTER);
    }

    private void onLogin() {
        // Only the account is trimmed; spaces in the password are kept and count.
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
        // Disabling the button stops a second request while one is running; onLoginFinished
        // enables it again on failure.
        loginButton.setEnabled(false);
        loginButton.setText(R.string.login_ing);
        loginTask = new PassportLoginHelper(this, null);
        loginTask.setLoginListener(this);
        UserInfo user = new UserInfo();
        user.username = account;
        user.accountType = 1;
        // The hash takes the lower-cased account, so "Bob" and "bob" send the same hashed
        // password; the typed password itself is not put in UserInfo.
        user.password = AccountRequest.hashPassword(account.toLowerCase(), password);
        loginTask.login(user);
    }

    @Override
    public void onLoginFinished(int status) {
        // A callback that arrives after the screen has started closing is dropped, so no button or
        // toast is touched.
        if (isFinishing()) {
            return;
        }
        if (status == 0) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        loginButton.setEnabled(true);
        loginButton.setText(R.string.login);
        // Statuses 30 and 31 both mean a wrong password here; every other non-zero status goes to
        // LoginHelper.showLoginError.
        if (status == 30 || status == 31) {
            ToastUtils.showToastRes(R.string.error_incorrect_password, false);
        } else {
            LoginHelper.showLoginError(status, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new account is signed in already: this screen is done too.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

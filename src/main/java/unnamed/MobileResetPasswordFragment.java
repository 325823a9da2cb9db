/*
 * Second step of a phone-based password reset: the user types the code sent to the phone given in
 * the arguments and a new password, and may ask for a new code once a countdown ends. onCreateView
 * wires the inputs, focus highlighting, the show-password toggle and the countdown, and onClick
 * routes to onShowPwd, resendCode or submit. submit validates the input, shows progress and sends
 * the code with a password hashed against the lower-cased phone; a success reply hands control
 * back to the host through OnChangePasswordListener. The listener field also marks attachment: it
 * is EMPTY_LISTENER before onAttach and after onDetach, and the timer and network callbacks make
 * their view updates only when it is not.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class MobileResetPasswordFragment extends ContentFragment implements View.OnClickListener {
  private static final String TAG = MobileResetPasswordFragment.class.getSimpleName();

  /**
   * Argument key under which the caller supplies the phone; read once in onCreateView.
   */
  public static String ARG_PHONE = "m";

  private ImageView showPwdIcon;
  private boolean passwordVisible;
  private View codeLayout;
  private View passwordLayout;
  private EditText codeInput;
  private EditText passwordInput;
  private Button submitButton;

  public interface OnChangePasswordListener {
    public void onChangePassword(boolean switchLoginType, String phone);
  }

  /**
   * Null-object listener, so listener is never null and comparing against it tells whether the
   * fragment is attached.
   */
  private static OnChangePasswordListener EMPTY_LISTENER = new OnChangePasswordListener() {
    @Override
    public void onChangePassword(boolean switchLoginType, String phone) {
    }
  };
  private OnChangePasswordListener listener = EMPTY_LISTENER;

  private String phone = null;
  private String code = null;
  private String password = null;

  private Button resendButton;
  /**
   * Code box then password box, the array handed to LoginHelper.highlightInputBoxes.
   */
  private View[] layouts = new View[2];
  private View progressLayout = null;
  /**
   * Created and started in onCreateView, restarted after each resend reply and cancelled in
   * onDetach.
   */
  private CountDownTimer countDownTimer = null;

  public MobileResetPasswordFragment() {
    this.title = TAG;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_mobile_reset_password_change, container, false);

    Bundle args = getArguments();
    if (args != null) {
      phone = args.getString(ARG_PHONE);
    }

    codeInput = (EditText) rootView.findViewById(R.id.code);
    passwordInput = (EditText) rootView.findViewById(R.id.password);

    codeLayout = rootView.findViewById(R.id.code_layout);
    passwordLayout = rootView.findViewById(R.id.password_layout);

    layouts[0] = codeLayout;
    layouts[1] = passwordLayout;

    progressLayout = rootView.findViewById(R.id.progressBar_layout);
    // Starts with progress hidden; toggleKeyboard here only acts once the listener is set.
    setProgressVisible(false);
    toggleKeyboard(false);

    // Passing null highlights no box at first; the focus listeners below pass the focused layout.
    LoginHelper.highlightInputBoxes(layouts, null);
    LoginHelper.resetFocus(codeLayout, codeInput);
    LoginHelper.resetFocus(passwordLayout, passwordInput);

    passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          LoginHelper.highlightInputBoxes(layouts, passwordLayout);
        }
      }
    });

    codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          LoginHelper.highlightInputBoxes(layouts, codeLayout);
        }
      }
    });

    TextView wesentcodetoyou = (TextView) rootView.findViewById(R.id.wesentcodetoyou);
    wesentcodetoyou.setText(Html.fromHtml(getString(R.string.verify_code_been_sent_to)));

    TextView phoneTextView = (TextView) rootView.findViewById(R.id.phonetextview);
    // The first two characters become a prefix, so "1234567" shows "+ 12 34567"; phone must be
    // non-null and at least two characters long.
    phoneTextView.setText("+ " + phone.substring(0, 2) + " " + phone.substring(2, phone.length()));

    showPwdIcon = (ImageView) rootView.findViewById(R.id.showPwd);
    showPwdIcon.setOnClickListener(this);

    submitButton = (Button) rootView.findViewById(R.id.btnRegister);
    submitButton.setOnClickListener(this);

    resendButton = (Button) rootView.findViewById(R.id.resendcode);
    resendButton.setEnabled(false);
    // Counts down AccountApi.cacheTtlMs in one-second ticks; the label shows whole seconds left
    // rounded down, so 4999 ms shows 4, and the button is enabled again only in onFinish.
    countDownTimer = new CountDownTimer(AccountApi.cacheTtlMs, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Ticks after onDetach skip the update, since getResources needs an attached fragment.
        if (listener != EMPTY_LISTENER) {
          resendButton.setText(getResources().getString(R.string.mobile_captcha_count_down_txt, Long.toString(millisUntilFinished / 1000)));
        }
      }

      @Override
      public void onFinish() {
        if (listener != EMPTY_LISTENER) {
          resendButton.setText(getResources().getString(R.string.resend_code));
          resendButton.setEnabled(true);
        }
      }
    };

    // Both watchers refresh the submit button on every edit; the result depends only on whether
    // both boxes are non-empty.
    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        updateSubmitState();
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateSubmitState();
      }
    });
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        updateSubmitState();
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateSubmitState();
      }
    });

    // Label shown until the timer's first tick replaces it.
    resendButton.setText(getResources().getString(R.string.resend_code) + Long.toString(AccountApi.cacheTtlMs / 1000));
    resendButton.setOnClickListener(this);

    // Started at once, so resending stays blocked for the full countdown after the screen opens.
    countDownTimer.start();
    return rootView;
  }

  @Override
  public void onClick(View v) {
    // The NBS enter and exit calls bracket the dispatch so the exit runs for every clicked view,
    // including ids not matched below.
    NBSEventTraceEngine.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.showPwd:
        onShowPwd(v);
        break;

      case R.id.resendcode:
        resendCode();
        break;

      case R.id.btnRegister:
        submit();
        break;
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  /**
   * Disables the button with a sending label; both replies restart the countdown, whose onFinish
   * enables it again, so after onDetach it stays disabled.
   */
  private void resendCode() {
    resendButton.setEnabled(false);
    resendButton.setText(getString(R.string.mobile_resending_code));
    ReportTracker.reportEvent(getActivity(), "sendVerifyCode", TAG);
    (new UserActionReporter.ActionSender(3078)).send();
    // Shared by both callbacks: success stores result and code, error stores result and reason.
    final ContentValues container = new ContentValues();
    AccountApi.loginByUsername(phone, new AccountApi.BindCallback() {
      @Override
      public void onSuccess(int code, String phone) {
        container.put("result", "0");
        container.put("code", Integer.toString(code));
        ReportTracker.reportEventWithValues(getActivity(), "sendVerifyCodeResult", TAG, container);
        UserActionReporter.reportEmptyAction3079(1, Integer.toString(code));
        if (listener != EMPTY_LISTENER) {
          countDownTimer.start();
          // showSendCodeError runs on success as well, with whatever code the reply carries.
          LoginHelper.showSendCodeError(code, phone);
        }
      }

      @Override
      public void onError(int code, String phone) {
        container.put("result", "-1");
        container.put("reason", Integer.toString(code));
        ReportTracker.reportEventWithValues(getActivity(), "sendVerifyCodeResult", TAG, container);
        UserActionReporter.reportEmptyAction3079(3, Integer.toString(code));
        if (listener != EMPTY_LISTENER) {
          countDownTimer.start();
          LoginHelper.showSendCodeError(code, phone);
        }
      }
    });
  }


  /**
   * validateInput must run first because it fills the code and password fields that
   * requestPasswordReset reads.
   */
  private void submit() {
    if (!validateInput()) {
      return;
    }

    ReportTracker.onEvent(getActivity(), "Mobile_ResetPassword_changeClick");

    setRequestFinished(false);
    toggleKeyboard(false);
    // The phone serves as both the login identifier and the hashing username; existed starts
    // false.
    requestPasswordReset(phone, phone, false);
  }

  private void requestPasswordReset(final String phoneOrName, final String username, final boolean existed) {
    // Hashes the lower-cased username with the password field set by validateInput.
    final String pwd = AccountRequest.hashPassword(
            username.toLowerCase(),
            MobileResetPasswordFragment.this.password);
    AccountApi.loginWithPassword(phoneOrName, MobileResetPasswordFragment.this.code, pwd,
            new AccountApi.BindCallback() {
              @Override
              public void onSuccess(int code, String phone) {
                ReportTracker.onEvent(getActivity(), String.format("Mobile_ResetPassword_change_Success_%d", code));
                if (listener != EMPTY_LISTENER) {
                  setRequestFinished(true);
                  // Any success reply ends progress, but only code 0 shows the toast and calls the
                  // host with switchLoginType true.
                  if (code == 0) {
                    ToastUtils.showToast(getString(R.string.reset_password_success),false);
                    listener.onChangePassword(true, MobileResetPasswordFragment.this.phone);
                  }
                }
              }

              @Override
              public void onError(int code, String message) {
                ReportTracker.onEvent(getActivity(), String.format("Mobile_ResetPassword_change_Failed_%d", code));
                if (listener != EMPTY_LISTENER) {
                  // Code 245 sends the request again with existed true and leaves progress shown;
                  // any other code ends progress and shows the server message, or a network error
                  // when the message is empty.
                  if (code == 245) {
                    if (GlobalDataCache.getInstance().getAccount().isValid()) {
                      requestPasswordReset(phoneOrName, phoneOrName, true);
                    } else {
                      requestPasswordReset(phoneOrName, phoneOrName, true);
                    }
                  } else {
                    setRequestFinished(true);
                    if (!TextUtils.isEmpty(message)) {
                      ToastUtils.showToast(message,false);
                    } else {
                      ToastUtils.showNetworkError();
                    }
                  }
                }
              }
            }, existed);
  }

  /**
   * Progress shows while not finished, and nothing changes once detached.
   */
  private void setRequestFinished(boolean finished) {
    if (listener != EMPTY_LISTENER) {
      setProgressVisible(!finished);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement OnChangePasswordListener; otherwise attaching fails with a
    // ClassCastException naming the activity.
    try {
      listener = (OnChangePasswordListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement OnChangePasswordListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Resetting the listener first makes any later timer tick or network reply skip its view
    // updates.
    listener = EMPTY_LISTENER;
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    toggleKeyboard(false);
  }

  private void onShowPwd(View view) {
    // Saves the selection because changing the transformation method moves the cursor; it is
    // restored at the end.
    int start = passwordInput.getSelectionStart();
    int end = passwordInput.getSelectionEnd();
    passwordVisible = !passwordVisible;
    if (passwordVisible) {
      // A null transformation method shows the password as plain text.
      passwordInput.setTransformationMethod(null);
      showPwdIcon.setImageResource(R.drawable.register_display_icon_h);
    } else {
      passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
      showPwdIcon.setImageResource(R.drawable.register_display_icon);
    }
    passwordInput.setSelection(start, end);
  }

  /**
   * Checks run in order and stop at the first failure with a toast: empty code, code under 4
   * characters, empty password, password under 6. "123" fails on length, while "1234" with
   * "abcdef" passes.
   */
  private boolean validateInput() {
    code = codeInput.getText().toString();
    password = passwordInput.getText().toString();
    if (TextUtils.isEmpty(code)) {
      ToastUtils.showToast(getString(R.string.code_is_empty),false);
    } else if (code.length() < 4) {
      ToastUtils.showToast(getString(R.string.code_length_wrong),false);
    } else if (TextUtils.isEmpty(password)) {
      ToastUtils.showToast(getString(R.string.password_is_empty),false);
    } else if (password.length() < 6) {
      ToastUtils.showToast(getString(R.string.pass_length_wrong),false);
    } else {
      return true;
    }
    return false;
  }

  private void updateSubmitState() {
    String code = codeInput.getText().toString();
    String password = passwordInput.getText().toString();
    // Changes only the button's look; submit still runs validateInput.
    if (code.length() == 0 || password.length() == 0) {
      LoginHelper.setLoginButtonBackground(submitButton, false);
    } else {
      LoginHelper.setLoginButtonBackground(submitButton, true);
    }
  }

  private void setProgressVisible(boolean visible) {
    if (visible) {
      progressLayout.setVisibility(View.VISIBLE);
    } else {
      progressLayout.setVisibility(View.GONE);
    }
  }

  private void toggleKeyboard(boolean isShown) {
    if (listener != EMPTY_LISTENER) {
      // getActivity is reached only while attached, as the listener check guarantees.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (isShown) {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
      } else {
        // Hiding needs a window token from codeInput, so it is skipped before onCreateView has
        // found the view.
        if (codeInput != null) {
          imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
      }
    }
  }
}

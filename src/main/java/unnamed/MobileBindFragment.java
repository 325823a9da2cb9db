/*
 * Second step of a mobile sign-in: it shows the number a code was sent to, lets the user type that
 * code and submit it with the stored number and password, and offers a resend after a countdown.
 * The host activity must implement RegisterCodeCallback. onAttach stores it and onDetach swaps in
 * a no-op sentinel; every asynchronous path compares against that sentinel, so replies landing
 * after detach change no views. The number, password and country code arrive as fragment arguments
 * under keys m, p and c. A CountDownTimer keeps resend locked until it runs out, and each resend
 * reply restarts it.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

@Deprecated
public class MobileBindFragment extends ContentFragment {
    private static final String TAG = MobileBindFragment.class.getSimpleName();

    /**
     * No-op callback used while detached; identity comparisons against it decide whether views and
     * the host may still be touched.
     */
    private static RegisterCodeCallback EMPTY_CALLBACK = new RegisterCodeCallback() {
        @Override
        public void onFinish(boolean fatalError) {
        }
    };

    /**
     * Starts as the sentinel, so any call before onAttach does nothing.
     */
    private RegisterCodeCallback callback = EMPTY_CALLBACK;

    private EditText codeEditText;
    private Button resendButton;
    private Button registerButton;

    /**
     * Holds the text last read by validateCode; the submit request sends this value, not the live
     * field.
     */
    private String code;

    /**
     * Created in onCreateView; onDetach cancels it when set, so no tick runs on a detached
     * fragment.
     */
    private CountDownTimer countDownTimer = null;

    private String mobile;
    private String password;
    private String countryCode;

    public MobileBindFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than at the first callback call.
        if (!(activity instanceof RegisterCodeCallback)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        callback = (RegisterCodeCallback) activity;
    }

    @Override
    public void onDetach() {
        // Reset before the timer is cancelled so any late network reply sees the sentinel and
        // skips UI updates.
        callback = EMPTY_CALLBACK;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_register_code, container, false);

        codeEditText = view.findViewById(R.id.code);
        // The register button's background is recomputed both before and after each edit; only the
        // after call sees the new text.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateRegisterButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
            }
        });

        registerButton = view.findViewById(R.id.btnRegister);
        // The button stays enabled even with an empty field: validateCode on click blocks bad
        // input, while updateRegisterButton only changes its look.
        registerButton.setEnabled(true);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (!validateCode()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Disables field and button so the code cannot be edited or submitted twice while
                // the request runs; both reply paths re-enable them.
                setFormEnabled(false);

                ReportTracker.reportEvent(getActivity(), "mobileRegReset", TAG);

                final ContentValues values = new ContentValues();
                // Inside these callbacks the name code is the server's result number, shadowing
                // the field that holds the typed code.
                AccountApi.loginByMobileCode(mobile, password, code, new AccountApi.BindCallback() {
                    @Override
                    public void onSuccess(int code, String message) {
                        values.put("result", "0");
                        values.put("code", Integer.toString(code));
                        ReportTracker.reportEvent(getActivity(), "mobileRegResetResult", TAG);

                        // Skipped once detached, so views and host are left alone.
                        if (callback != EMPTY_CALLBACK) {
                            setFormEnabled(true);
                            // Result 0 ends the flow through the host with onFinish(true); any
                            // other number shows a toast via showRegisterError, and 223 also calls
                            // onFinish(false).
                            if (code == 0) {
                                callback.onFinish(true);
                            } else {
                                showRegisterError(code);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        values.put("result", "-1");
                        values.put("reason", Integer.toString(code));
                        ReportTracker.reportEvent(getActivity(), "mobileRegResetResult", TAG);

                        if (callback != EMPTY_CALLBACK) {
                            setFormEnabled(true);
                            // AccountApi hands the server's refusals (with its message) here too:
                            // a wrong, expired or blocked code has its own message
                            if (message != null) {
                                showRegisterError(code);
                            } else {
                                showCommunicationError(code);
                            }
                        }
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        resendButton = view.findViewById(R.id.resendcode);
        resendButton.setEnabled(false);
        setResendButtonStyle(false);

        // Counts down from AccountApi.cacheTtlMs in one-second ticks.
        countDownTimer = new CountDownTimer(AccountApi.cacheTtlMs, 1000) {
            public void onTick(long millisUntilFinished) {
                if (callback != EMPTY_CALLBACK) {
                    setResendButtonStyle(true);
                    // Integer division drops the fraction, so 59400 ms remaining shows 59.
                    resendButton.setText(getResources().getString(R.string.resend_code) + " "
                            + Long.toString(millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                if (callback != EMPTY_CALLBACK) {
                    setResendButtonStyle(false);
                    resendButton.setText(getResources().getString(R.string.resend_code));
                    // Only timer expiry re-enables resend; clicking it disables the button again.
                    resendButton.setEnabled(true);
                }
            }
        };

        // Initial label until the first tick replaces it, ending in the full lifetime in whole
        // seconds.
        resendButton.setText(getResources().getString(R.string.resend_code)
                + Long.toString(AccountApi.cacheTtlMs / 1000));
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Disabled and relabelled with a fixed text at once so a second tap cannot send
                // another request before the reply.
                resendButton.setEnabled(false);
                resendButton.setText("重新发送中");
                setResendButtonStyle(false);

                ReportTracker.reportEvent(getActivity(), "sendVerifyCode", TAG);
                new UserActionReporter
                        .ActionSender(3078).send();

                final ContentValues values = new ContentValues();
                // Requests a new code for the stored number and country code.
                AccountApi.loginByMobileCaptcha(mobile, countryCode, new AccountApi.BindCallback() {
                    @Override
                    public void onSuccess(int code, String message) {
                        values.put("result", "0");
                        values.put("code", Integer.toString(code));
                        ReportTracker.reportEventWithValues(getActivity(),
                                "sendVerifyCodeResult", TAG, values);
                        UserActionReporter.reportEmptyAction3079(1, Integer.toString(code));

                        if (callback != EMPTY_CALLBACK) {
                            // Both outcomes restart the countdown, which re-enables the button
                            // when it expires; on success the result number goes to
                            // showSendCodeError, so 0 and 221 show the code-sent toast.
                            countDownTimer.start();
                            showSendCodeError(code);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        values.put("result", "-1");
                        values.put("reason", Integer.toString(code));
                        ReportTracker.reportEventWithValues(getActivity(),
                                "sendVerifyCodeResult", TAG, values);
                        UserActionReporter.reportEmptyAction3079(3, Integer.toString(code));

                        if (callback != EMPTY_CALLBACK) {
                            countDownTimer.start();
                            showNetworkError(code);
                        }
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Starts the first countdown as the view is built, so resend stays locked until it
        // expires.
        countDownTimer.start();

        // Read after the listeners are set up; those listeners only use these fields when clicked,
        // by which point they are filled.
        Bundle args = getArguments();
        if (args != null) {
            mobile = args.getString("m");
            password = args.getString("p");
            countryCode = args.getString("c");
        }
        TextView weSentCodeTextView = view.findViewById(R.id.wesentcodetoyou);
        weSentCodeTextView.setText(Html.fromHtml(getString(R.string.verify_code_been_sent_to)));
        TextView phoneNumberTextView = view.findViewById(R.id.phonetextview);
        // Needs argument m with at least two characters: the first two are shown as the prefix, so
        // 8613812345678 displays as + 86 13812345678.
        phoneNumberTextView.setText("+ " + mobile.substring(0, 2)
                + " " + mobile.substring(2, mobile.length()));

        codeEditText.requestFocus();

        return view;
    }

    /**
     * Only changes the button's background by whether any text is entered; the enabled state is
     * left to setFormEnabled.
     */
    private void updateRegisterButton() {
        if (codeEditText.getText().length() != 0) {
            LoginHelper.setLoginButtonBackground(registerButton, true);
        } else {
            LoginHelper.setLoginButtonBackground(registerButton, false);
        }
    }

    /**
     * True gives the grey countdown look; false gives the darker look used when resend is ready or
     * a request is being sent.
     */
    private void setResendButtonStyle(boolean isLoading) {
        if (isLoading) {
            resendButton.setTextColor(Color.parseColor("#999999"));
            resendButton.setBackgroundResource(R.drawable.send_identifying_code_button_shape);
        } else {
            resendButton.setTextColor(Color.parseColor("#222222"));
            resendButton.setBackgroundResource(R.drawable.resend_identifying_code_button_shape);
        }
    }

    /**
     * Reads the field into code and accepts any text of four or more characters: 123 gets the
     * length toast and returns false, while 1234 passes.
     */
    private boolean validateCode() {
        boolean isValid = false;

        code = codeEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getString(R.string.code_is_empty), false);
        } else if (code.length() < 4) {
            ToastUtils.showToast(getString(R.string.code_length_wrong), false);
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the soft keyboard open on each resume so the focused code field can be typed into
        // at once.
        toggleKeyboard(true);
    }

    /**
     * True toggles the keyboard with SHOW_FORCED; false hides it using the code field's window
     * token. Does nothing while detached.
     */
    private void toggleKeyboard(boolean trigger) {
        if (callback != EMPTY_CALLBACK) {
            InputMethodManager manager =
                    (InputMethodManager) HipuApplication.getInstanceApplication()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (trigger) {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                if (codeEditText != null) {
                    manager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard before pausing so it does not stay over the next screen.
        toggleKeyboard(false);
        super.onPause();
    }

    /**
     * Guarded by the sentinel because network replies that may arrive after detach call it.
     */
    private void setFormEnabled(boolean enabled) {
        if (callback != EMPTY_CALLBACK) {
            codeEditText.setEnabled(enabled);
            registerButton.setEnabled(enabled);
            LoginHelper.setLoginButtonBackground(registerButton, enabled);
        }
    }

    /**
     * Maps a submit result number to a toast; only 223 also notifies the host, with
     * onFinish(false).
     */
    private void showRegisterError(int code) {
        switch (code) {
            case 220:
                ToastUtils.showToast(getString(R.string.error_mobile_code_wrong), false);
                break;
            case 222:
                ToastUtils.showToast(getString(R.string.error_mobile_code_expired), false);
                break;
            case 223:
                ToastUtils.showToast(getString(R.string.error_mobile_code_forbidden), false);
                callback.onFinish(false);
                break;
            default:
                ToastUtils.showToastRes(R.string.error_mobile_register_failed, false);
                break;
        }
    }

    /**
     * Result 3 gets the shared network-error toast; every other number gets the generic
     * communication error.
     */
    private void showCommunicationError(int errCode) {
        if (errCode == 3) {
            ToastUtils.showNetworkError();
        } else {
            ToastUtils.showToastRes(R.string.communication_error, false);
        }
    }

    /**
     * Maps the resend reply's number to a toast; 0 and 221 both count as a code having been sent.
     */
    private void showSendCodeError(int code) {
        switch (code) {
            case 0:
            case 221:
                ToastUtils.showToast(getString(R.string.error_mobile_code_sent), false);
                break;
            case 23:
                ToastUtils.showToast(getString(R.string.error_mobile_code_generate_failed), false);
                break;
            case 32:
                ToastUtils.showToast(getString(R.string.error_mobile_number_exist), false);
                break;
            default:
                ToastUtils.showToast(getString(R.string.error_mobile_get_code_failed), false);
                break;
        }
    }

    /**
     * Resend failures reuse the same mapping as submit failures.
     */
    private void showNetworkError(int errCode) {
        showCommunicationError(errCode);
    }

    /**
     * Implemented by the host activity. onFinish gets true on a 0 submit result and false when the
     * code is refused with 223.
     */
    public interface RegisterCodeCallback {
        void onFinish(boolean fatalError);
    }
}

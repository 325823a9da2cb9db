/*
 * Runs the second step of binding or changing a phone number. The user types the SMS code sent to
 * the new number, plus the account password when the number being replaced is the account's
 * username, and then submits. onCreateView reads the arguments that choose the mode and hands them
 * to initViews, which wires the listeners, starts the resend countdown and fills the number label.
 * submit validates the fields, shows the progress overlay through setLoading, calls
 * AccountApi.bindMobileByCode and reports success to the BindFinishListener. Tapping the resend
 * text asks for a new code through apiCallback, and the shared loading flag blocks both submit and
 * resend while a bind request is pending.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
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
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

@NBSInstrumented
public class MobileBindStep2Fragment extends ContentFragment implements View.OnClickListener {
	private static final String TAG = MobileBindFragment.class.getSimpleName();

	private View passwordLayout, codeLayout;
    private EditText codeInput;
    private TextView resendView;
    private ImageView showPwdIcon;
    private View showPwdLayout;
    
    private String newMobile = null;
    private String oldMobile = null;
    private String captcha = null;
    private String code = null;
    private String password = null;

    /**
     * Passed unchanged to both resend API calls.
     */
    private boolean needResendApi = false;
    /**
     * When true, resend goes through sendChangeMobileCode with the old number, and the password
     * field can become required.
     */
    private boolean showChangeMobile = false;
    /**
     * Computed once in initViews. It decides whether the password field is shown, counted by
     * updateSubmitState, validated, and hashed in submit.
     */
    private boolean passwordRequired = false;
    

	private CountDownTimer countDownTimer = null;
    private EditText passwordInput = null;
    /**
     * Both input boxes, index 0 for the code and 1 for the password. They are passed to
     * LoginHelper.highlightInputBoxes so that one box is emphasised at a time.
     */
    private View[] layouts = new View[2];
    private Button submitButton;

    private boolean passwordVisible = false;
    /**
     * True from the start of a bind request until its callback runs. Both submit and resend check
     * it.
     */
    boolean loading = false;
    private View progressLayout = null;

	private BindFinishListener callback = null;

	/**
	 * The host sets this listener; onDestroy clears it, so results that arrive after destruction
	 * reach no listener.
	 */
	public void setInitListener(BindFinishListener listener) {
		callback = listener;
	}
	
	/**
	 * Here onFinish is only ever called with true, after the server answers with action 0.
	 */
	public static interface BindFinishListener {
		public void onFinish(boolean result);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mobile_bind_step2, container, false);
    
        // The arguments must carry newMobile, because initViews reads its first two characters.
        // The other keys fall back to null or false.
        Bundle arg = getArguments();
        if (arg != null) {
        	newMobile = arg.getString("newMobile");
        	oldMobile = arg.getString("oldMobile");
        	captcha = arg.getString("captcha");
        	needResendApi = arg.getBoolean("need_resend_api_to_get_mobile_code");
        	showChangeMobile = arg.getBoolean("showChangeMobile");
        }
        
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        progressLayout = root.findViewById(R.id.progressBar_layout);

        codeInput = (EditText) root.findViewById(R.id.code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The state is recomputed both before and after each edit; only the after call
                // sees the new text, so it decides the final look.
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
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Emphasises the code box and returns the password box to normal.
                    LoginHelper.highlightInputBoxes(layouts, codeLayout);
                }
            }
        });

        submitButton = (Button) root.findViewById(R.id.btnFinish);
        submitButton.setOnClickListener(this);

        resendView = (TextView) root.findViewById(R.id.resendcode);
        // The resend text starts out disabled and styled as inactive while the countdown from
        // LoginHelper runs for the first code.
        resendView.setEnabled(false);
        setResendEnabled(false);
        countDownTimer = LoginHelper.createCountDownTimer(resendView);
        // The initial label shows the code lifetime in seconds; for example, a cacheTtlMs of 60000
        // gives "60".
        resendView.setText(getResources().getString(R.string.mobile_captcha_count_down_txt, Long.toString(AccountApi.cacheTtlMs / 1000L)));
        resendView.setOnClickListener(this);
        countDownTimer.start();

        codeLayout = root.findViewById(R.id.code_layout);
        passwordLayout = root.findViewById(R.id.password_layout);
        layouts[0] = codeLayout;
        layouts[1] = passwordLayout;

        UserInfo accountInfo = GlobalDataCache.getInstance().getAccount();
        // A password is required only when changing numbers and the old number equals the account
        // username, ignoring case. With showChangeMobile false the comparison is skipped, so
        // oldMobile may be null in that mode.
        passwordRequired = showChangeMobile && oldMobile.equalsIgnoreCase(accountInfo.username);
        if (passwordRequired) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        showPwdLayout = root.findViewById(R.id.showPwd);
        showPwdLayout.setOnClickListener(this);

        showPwdIcon = (ImageView) root.findViewById(R.id.showPwd);
        showPwdIcon.setOnClickListener(this);
        passwordInput = (EditText) root.findViewById(R.id.password);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LoginHelper.highlightInputBoxes(layouts, passwordLayout);
                }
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

        TextView tipsTextView = (TextView) root.findViewById(R.id.wesentcodetoyou);
        tipsTextView.setText(Html.fromHtml(getString(R.string.verify_code_been_sent_to)));

        TextView mobileTextView = (TextView) root.findViewById(R.id.phonetextview);
        String mobile = newMobile;
        // Treats the first two characters as a country code; for example, "8612345678901" is shown
        // as "+ 86 12345678901".
        mobileTextView.setText("+ " + mobile.substring(0, 2) + " " + mobile.substring(2, mobile.length()));

        // Starts with the overlay hidden, the keyboard closed, no box emphasised and focus on the
        // code field.
        setLoading(false);
        hideKeyboard();
        LoginHelper.highlightInputBoxes(layouts, null);
        LoginHelper.resetFocus(codeLayout, codeInput);
    }

	@Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.btnFinish:
				submit();
				break;
			case R.id.showPwd:
				onShowPwd();
				break;
			case R.id.resendcode:
				// Tapping the resend text requests a fresh code through adjustToolbarPadding.
				adjustToolbarPadding();
				break;
            default:
                break;

		}
        NBSEventTraceEngine.onClickEventExit();
	}
	
	private void onShowPwd() {
        int startSelection = passwordInput.getSelectionStart();
        int endSelection = passwordInput.getSelectionEnd();
		// Flips passwordVisible inside the condition: true shows plain text, false restores
		// masking.
		if (passwordVisible = !passwordVisible) {
			passwordInput.setTransformationMethod(null);
            showPwdIcon.setImageResource(R.drawable.register_display_icon_h);
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.drawable.register_display_icon);
		}
        // Restores the selection captured before the switch, so the cursor stays where the user
        // left it.
        passwordInput.setSelection(startSelection, endSelection);
	}

    private void submit() {
		// Ignores taps while a bind request is pending.
		if (loading) {
			return;
		}
		if (validateInput()) {
            hideKeyboard();

            setLoading(true);
            String resetUserName = null;
            if (passwordRequired) {
                // When a password is required, the value sent is a hash of the lower-cased new
                // number and the password rather than the raw password; otherwise null is sent.
                resetUserName = AccountRequest.hashPassword(newMobile.toLowerCase(), password);
            }
			AccountApi.bindMobileByCode(newMobile, code, resetUserName, new AccountApi.BindCallback() {

                @Override
                public void onSuccess(int action, String response) {
                    setLoading(false);
                    // Action 0 means success. Any other action delivered to onSuccess is shown as
                    // the server's response text.
                    if (action == 0) {
                        if (callback != null) {
                            callback.onFinish(true);
                        }
                    } else {
                        ToastUtils.showToast(response, false);
                    }
                }

                @Override
                public void onError(int action, String response) {
                    setLoading(false);
                    // Code 21 and an empty response both get the generic failure toast, and code 3
                    // gets the network error toast. Any other code shows the response text.
                    if (action == 21) {
                        ToastUtils.showToast("绑定失败，请稍后重试", false);
                    } else if (action == 3) {
                        ToastUtils.showNetworkError();
                    } else if (!TextUtils.isEmpty(response)) {
                        ToastUtils.showToast(response, false);
                    } else {
                        ToastUtils.showToast("绑定失败，请稍后重试", false);
                    }
                }
            });
        }
	}

	private void setLoading(boolean loading) { // 设置是否加载中
		this.loading = loading;
        // The overlay follows the flag that submit and resend check.
        if(loading){
            progressLayout.setVisibility(View.VISIBLE);
        }else {
            progressLayout.setVisibility(View.GONE);
        }
	}

    /**
     * for resend
     */
    private void adjustToolbarPadding() {
        // Skipped while a bind request is pending. Otherwise it disables and relabels the resend
        // text, then asks for a new code: with both numbers when changing numbers, or as a plain
        // bind of the new number.
        if (!loading) {
            resendView.setEnabled(false);
            resendView.setText("重新发送中");
            setResendEnabled(false);
            if (showChangeMobile) {
                AccountApi.sendChangeMobileCode(oldMobile, newMobile, captcha, needResendApi, apiCallback);
            } else {
                AccountApi.bindMobile(newMobile, captcha, needResendApi, apiCallback);
            }
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops the countdown so it no longer updates resendView after destruction.
    	if (countDownTimer != null) {
    		countDownTimer.cancel();
    		countDownTimer = null;
    	}
    	if (callback != null) {
    		callback = null;
    	}
    	// Clears the flag and hides the overlay in case destruction interrupts a bind request.
    	setLoading(false);
    }

    /**
     * Both resend requests share this callback. On success and on error alike, it restarts the
     * countdown and lets LoginHelper show the outcome for the returned action.
     */
    private AccountApi.BindCallback apiCallback = new AccountApi.BindCallback() {

        @Override
        public void onSuccess(int action, String response) {
            if (countDownTimer != null) {
                countDownTimer.start();
            }
            LoginHelper.showSendCodeError(action, response);
        }

        @Override
        public void onError(int action, String response) {
            if (countDownTimer != null) {
                countDownTimer.start();
            }
            LoginHelper.showSendCodeError(action, response);
        }
    };

    private void updateSubmitState() {
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        // This only changes the button background; submit still runs validateInput. For example,
        // with a password required, code "1234" and an empty password give the inactive look.
        if ((passwordRequired && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) ||
                (!passwordRequired && !TextUtils.isEmpty(code))) {
            LoginHelper.setLoginButtonBackground(submitButton, true);
        } else {
            LoginHelper.setLoginButtonBackground(submitButton, false);
        }
    }

    /**
     * Only the colour and background change here; whether taps are accepted is set separately
     * through setEnabled.
     */
    private void setResendEnabled(boolean enable) {
        if (enable) {
            resendView.setTextColor(Color.parseColor("#999999"));
            resendView.setBackgroundResource(R.drawable.send_identifying_code_button_shape);
        } else {
            resendView.setTextColor(Color.parseColor("#222222"));
            resendView.setBackgroundResource(R.drawable.resend_identifying_code_button_shape);
        }

    }

	private boolean validateInput() {
        boolean valid = false;
		// Stores code and, when required, password in the fields that submit then uses. Codes
		// shorter than 4 characters fail (for example "123"), as do passwords shorter than 6. The
		// first failing check shows its toast and the remaining checks are skipped.
		code = codeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showToast(getString(R.string.code_is_empty), false);
		} else if (code.length() < 4) {
			ToastUtils.showToast(getString(R.string.code_length_wrong), false);
		} else {
            if (passwordRequired) {
                password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getString(R.string.password_is_empty), false);
                } else if (password.length() < 6) {
                    ToastUtils.showToast(getString(R.string.pass_length_wrong), false);
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        }
        return valid;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) HipuApplication.getInstanceApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the code field's window token, and is skipped before the views exist.
		if (codeInput != null) {
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
		}
	}
}

/*
 * Handles the older mobile registration form. The user enters an 11-digit number, a password and
 * an image captcha, and submitting asks the server to send an SMS code. onCreateView loads the
 * first captcha and wires the fields, the show-password icon and a clickable agreement link inside
 * the acceptance text. onRegisterClick validates through validateInputs, locks the form, reports
 * analytics and calls AccountApi.loginByMobileCaptcha; an accepted result passes the number,
 * password and captcha to the activity through RegisterListener. listener3 points to the activity
 * between onAttach and onDetach and to EMPTY_LISTENER otherwise, and the keyboard, form and result
 * code compare against it before touching the UI.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;

/**
 * Mobile register
 */
@Deprecated
@NBSInstrumented
public class MobileRegisterFragment extends ContentFragment implements View.OnClickListener {

	private static final String TAG = MobileRegisterFragment.class.getSimpleName();
	/**
	 * Argument key for a number to prefill; when it is present, focus starts in the password
	 * field.
	 */
	public static String MOBILE_ARG_KEY = "m";

	private LinearLayout mobileLayout, passwordLayout, captchaLayout;
    private YdNetworkImageView captchaImage;
    private TextView captchaFailedView, captchaRefreshView;
    private ImageView refreshIcon;

    private String mobile = null;
	private String password = null;
    private String captchaCode = null;

	private boolean passwordVisible = false;
	private EditText mobileInput = null, passwordInput = null, captchaInput = null;
	/**
	 * Parallel arrays: layouts[i] is the box around inputs[i], with index 0 for mobile, 1 for
	 * password and 2 for captcha. highlightLayout relies on this pairing.
	 */
	private View[] layouts = new LinearLayout[3];
    private EditText[] inputs = new EditText[3];
    private ImageView showPwdIcon = null;
	private Button registerButton = null;
	private TextView agreementView = null;

	/**
	 * Do-nothing listener held in listener3 whenever no activity is attached. Comparing identity
	 * with it tells the code whether the fragment is attached.
	 */
	private static RegisterListener EMPTY_LISTENER = new RegisterListener() {
		public void onGetMobileAndPassword(boolean isCancel, String mobile, String password, String captchaCode) {}
	};

	//for register
	private RegisterListener listener3 = EMPTY_LISTENER;
	
	public interface RegisterListener {
		void onGetMobileAndPassword(boolean isCancel, String mobile, String password, String captchaCode);
	}

    public MobileRegisterFragment() {
        super();
        title = TAG;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement RegisterListener; otherwise attaching throws
		// ClassCastException.
		if (!(activity instanceof RegisterListener)) {
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}

		listener3 = (RegisterListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// After this reset, later callbacks and keyboard calls skip their UI work.
		listener3 = EMPTY_LISTENER;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mobile_register_number_password, container, false);

        refreshIcon = (ImageView) root.findViewById(R.id.img_captcha_refresh);
        refreshIcon.setOnClickListener(this);
        // Starts loading the first captcha. refreshIcon has to be looked up before this call,
        // because the spinner runs on it.
        refreshCaptcha();

        mobileLayout = (LinearLayout) root.findViewById(R.id.mobile_layout);
        passwordLayout = (LinearLayout) root.findViewById(R.id.password_layout);
        captchaLayout = (LinearLayout) root.findViewById(R.id.captcha_layout);

        mobileInput = (EditText) root.findViewById(R.id.mobile);
        passwordInput = (EditText) root.findViewById(R.id.password);
        captchaInput = (EditText) root.findViewById(R.id.edit_captcha);

        layouts[0] = mobileLayout;
        layouts[1] = passwordLayout;
        layouts[2] = captchaLayout;

        inputs[0] = mobileInput;
        inputs[1] = passwordInput;
        inputs[2] = captchaInput;

        Bundle args = getArguments();
		if (args != null) {
			mobile = args.getString(MOBILE_ARG_KEY);
		}

		// A prefilled number sends focus to the password field; otherwise focus goes to the number
		// field.
		if (!TextUtils.isEmpty(mobile)) {
			mobileInput.setText(mobile);
			passwordInput.requestFocus();
		} else {
            mobileInput.requestFocus();
		}


		showPwdIcon = (ImageView) root.findViewById(R.id.showPwd);
		showPwdIcon.setOnClickListener(this);

        captchaImage = (YdNetworkImageView) root.findViewById(R.id.captcha_image);
        captchaRefreshView = (TextView) root.findViewById(R.id.tv_captcha_refresh);
        captchaRefreshView.setOnClickListener(this);
        captchaFailedView = (TextView) root.findViewById(R.id.captcha_load_failed_reminder);

		registerButton = (Button) root.findViewById(R.id.btnRegister);
		registerButton.setOnClickListener(this);

		//agreemnt
		agreementView = (TextView) root.findViewById(R.id.txtAcceptAgreement);
		String agreement = getString(R.string.user_accept_agreement2);
		// The link covers the text from the opening 《 through the closing 》; for example, with 《
		// at index 5 and 》 at 10 the span is [5, 11). The string must contain both marks.
		int start = agreement.indexOf("《");
		int end = agreement.indexOf("》");
	
		// LinkMovementMethod is what lets the ClickableSpan below receive taps.
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());
		agreementView.setText(agreement, TextView.BufferType.SPANNABLE);
	
		Spannable spanText = (Spannable) agreementView.getText();
		ClickableSpan link = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
                NBSEventTraceEngine.onClickEventEnter(widget, this);
				openAgreement(widget);
                NBSEventTraceEngine.onClickEventExit();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the link in a fixed blue without an underline.
				ds.setColor(Color.parseColor("#129aee"));
				ds.setUnderlineText(false);
			}
		};
		spanText.setSpan(link, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Re-evaluated before and after every edit in each of the three fields; the after
                // call reflects the new text.
                updateRegisterButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateRegisterButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateRegisterButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        return root;
    }

    private void updateRegisterButton() {
        int passwd = passwordInput.getText().length();
        int captcha = captchaInput.getText().length();
        // Gives the active look only with an 11-character number and a non-empty password and
        // captcha. The stricter checks live in validateInputs.
        if (isMobileValid() && passwd != 0 && captcha != 0) {
            LoginHelper.setLoginButtonBackground(registerButton, true);
        } else {
            LoginHelper.setLoginButtonBackground(registerButton, false);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
		
		// Shows the keyboard on resume and hides it on pause, both only while attached.
		toggleKeyboard(true);
	}

	@Override
	public void onPause() {
		toggleKeyboard(false);
		
		super.onPause();
	}

	private void toggleKeyboard(boolean isShow) {
		// Does nothing while detached. Showing toggles the soft keyboard with SHOW_FORCED, and
		// hiding uses the mobile field's window token and is skipped before the views exist.
		if(listener3 != EMPTY_LISTENER) {
			InputMethodManager imm = (InputMethodManager) HipuApplication.getInstanceApplication()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (isShow) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else if (mobileInput != null) {
				imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
			}
		}
	}

	//enter agreement
	private void openAgreement(View v) {
		// Opens the agreement page in the in-app web view and slides it in from the right.
		Intent intent = new Intent(getActivity(), HipuWebViewActivity.class);
		intent.putExtra("url",
				"http://www.news-portal.example/landing_agreement");
		
		startActivity(intent);
		getActivity().overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay);
	}

	private boolean isMobileValid() {
        // Counts characters only; the rule that the number starts with '1' is checked in
        // validateInputs.
        return mobileInput.getText().toString().length() == 11;
    }

	@Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.btnRegister:
				onRegisterClick(v);
				break;
			case R.id.showPwd:
				onShowPwd(v);
				break;
            // The icon and the text both reload the captcha.
            case R.id.img_captcha_refresh:
            case R.id.tv_captcha_refresh:
                refreshCaptcha();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
	}


	private void onShowPwd(View v) {
        int startSelection = passwordInput.getSelectionStart();
        int endSelection = passwordInput.getSelectionEnd();
		// Flips passwordVisible inside the condition and restores the previous selection
		// afterwards, so the cursor does not move.
		if (passwordVisible = !passwordVisible) {
			passwordInput.setTransformationMethod(null);
            showPwdIcon.setImageResource(R.drawable.register_display_icon_h);
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.drawable.register_display_icon);
		}
        passwordInput.setSelection(startSelection, endSelection);
	}

    private void refreshCaptcha() {
        // Spins the icon continuously, one full turn per 500 ms, until captchaCallback clears the
        // animation when a response arrives.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), com.wellatro.ad.R.anim.rotate_cw_360);
        operatingAnim.setFillAfter(false);
        operatingAnim.setDuration(500);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        refreshIcon.startAnimation(operatingAnim);
        AccountApi.loadCaptcha(captchaCallback);
    }

    private void onRegisterClick(View v) {
		if (!validateInputs()) {
			return;
		}

		// Locks the form and relabels the button before the request; once attached, each callback
		// path re-enables it.
		setFormEnabled(false);
		ReportTracker.reportEvent(v.getContext(), "sendVerifyCode", TAG);

        new UserActionReporter.ActionSender(3078).send();
		// Shared by both callbacks. The report carries result "0" with the action, or "-1" with
		// the reason.
		final ContentValues values = new ContentValues();
		AccountApi.loginByMobileCaptcha(mobile, captchaCode, new AccountApi.BindCallback() {

			@Override
			public void onSuccess(int action, String response) {
				values.put("result", "0");
				values.put("code", Integer.toString(action));
				ReportTracker.reportEventWithValues(getActivity(), "sendVerifyCodeResult", TAG, values);
                UserActionReporter.reportEmptyAction3079(1, Integer.toString(action));

				// Results that arrive after onDetach are only reported, and the UI is left alone.
				if (listener3 != EMPTY_LISTENER) {
                    setFormEnabled(true);
                    // Action 221 is treated as accepted too, with an extra toast. In both cases
                    // the listener gets true as its first argument, along with the number carrying
                    // the "86" prefix, the password and the captcha.
                    if (action == 0 || action == 221) { // success
                        if (action == 221) {
                            ToastUtils.showToast("验证码已发", false);
                        }
                        listener3.onGetMobileAndPassword(true, mobile, password, captchaCode);
                    } else {
                        showError(action);
                    }
				}
			}

			@Override
			public void onError(int action, String response) {
                values.put("result", "-1");
                values.put("reason", Integer.toString(action));
                ReportTracker.reportEventWithValues(getActivity(), "sendVerifyCodeResult", TAG, values);
                UserActionReporter.reportEmptyAction3079(3, Integer.toString(action));
                if (listener3 != EMPTY_LISTENER) {
                    // Every failure re-enables the form; 221 only shows a toast, every other
                    // failure shows the mapped error.
                    setFormEnabled(true);
                    if (action == 221) {
                        String prompt = getContext().getString(R.string.mobile_too_much_send);
                        ToastUtils.showToast(prompt, false);
                    } else {
                        showError(action);
                    }
                }
            }
		});
	}

	private boolean validateInputs() {
		// Checks run in the order number, password, captcha; the first failure shows its toast,
		// highlights its box and returns false. The number needs 11 characters starting with '1'
		// and then gets "86" prefixed, so "12345678901" becomes "8612345678901". Passwords need at
		// least 6 characters, and password is stored even when the number check fails.
		password = passwordInput.getText().toString();

        String mobileNo = mobileInput.getText().toString();

        captchaImage.getImageUrl();

		if (TextUtils.isEmpty(mobileNo)) {
			ToastUtils.showToast(getResources().getString(R.string.mobile_is_empty), false);
            highlightLayout(mobileLayout);
        } else if (mobileNo.length() != 11) {
            ToastUtils.showToast(getResources().getString(R.string.mobile_length_wrong), false);
            highlightLayout(mobileLayout);
        } else if (mobileNo.charAt(0) != '1') {
            ToastUtils.showToast(getResources().getString(R.string.mobile_wrong), false);
            highlightLayout(mobileLayout);
		} else {
			mobile = "86" + mobileNo;
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(getString(R.string.password_is_empty), false);
                highlightLayout(passwordLayout);
            } else if (password.length() < 6) {
                ToastUtils.showToast(getString(R.string.pass_length_wrong), false);
                highlightLayout(passwordLayout);
            } else {
			    captchaCode = captchaInput.getText().toString();
                if (TextUtils.isEmpty(captchaCode)) {
                    ToastUtils.showToast("验证码不可为空", false);
                    highlightLayout(captchaLayout);
                } else {
                    return true;
                }
            }
		}

		return false;
	}

	private void setFormEnabled(boolean isEnable) {
		// Does nothing while detached, and the captcha field is not toggled here. Enabling also
		// restores the button label and reopens the keyboard.
		if (listener3 != EMPTY_LISTENER) {
			registerButton.setEnabled(isEnable);
			mobileInput.setEnabled(isEnable);
			passwordInput.setEnabled(isEnable);
			agreementView.setEnabled(isEnable);

            LoginHelper.setLoginButtonBackground(registerButton, isEnable);

			if (isEnable) {
				registerButton.setText(getResources().getString(R.string.register));
				toggleKeyboard(true);
			} else {
				registerButton.setText(getResources().getString(R.string.register_ing));
			}
		}
	}

	private void showError(int reason) {
		int msgId;
		// Maps a server code to a message and a box to highlight, and 220 also reloads the
		// captcha. Passing null clears every box. -9999 takes the default branch for highlighting
		// but shows the network error toast instead of the communication message.
		switch (reason) { // 判断错误码
			case 21:
				msgId = R.string.mobile_login_error_21;
				highlightLayout((LinearLayout)null);
				break;
			case 23: // 发送短信验证码失败
				msgId = R.string.error_mobile_code_generate_failed;
				break;
			case 32:
				msgId = R.string.mobile_login_error_32;
				highlightLayout(mobileLayout);
				break;
			case 222:
				msgId = R.string.mobile_login_error_222;
				highlightLayout(captchaLayout);
				break;
			case 221: // 短信信息已发送
				msgId = R.string.mobile_login_error_221;
				highlightLayout((LinearLayout)null);
				break;
            case 220:
                msgId = R.string.mobile_login_error_220;
                highlightLayout(captchaLayout);
                refreshCaptcha();
                break;
            case 223:
                msgId = R.string.mobile_login_error_223;
                highlightLayout(captchaLayout);
                break;
			case 3: // 网络访问错误
				msgId = R.string.network_error;
				highlightLayout((LinearLayout)null);
				break;
			default:
				msgId = R.string.communication_error;
				highlightLayout((LinearLayout)null);
		}

		if (reason == -9999) {
			ToastUtils.showNetworkError();
		} else {
			ToastUtils.showToast(HipuApplication.getInstanceApplication().getResources().getString(msgId), false);
		}
    }

    private void highlightLayout(LinearLayout layout) {
        // For each box: the target gets the emphasised background and its input takes focus. The
        // captcha box, when it is not the target, gets the normal day or night background and its
        // text is cleared. Any other box loses its background, so highlighting the mobile box also
        // empties the captcha input.
        int length = layouts.length;
        for (int i = 0; i < length; i++) {
            if (layout != null && layout == layouts[i]) {
                layout.setBackgroundResource(R.drawable.login_box_emphasized);
                inputs[i].requestFocus();
            } else if (layouts[i] == captchaLayout){
                if (ThemeManager.getInstance().isNightMode()) {
                    captchaLayout.setBackgroundResource(R.drawable.login_box_nt);
                } else {
                    captchaLayout.setBackgroundResource(R.drawable.login_box);
                }
                captchaInput.setText(null);
            } else {
                // setBackground needs API 16 (JELLY_BEAN), so older versions get a fully
                // transparent colour instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layouts[i].setBackground(null);
                } else {
                    layouts[i].setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        }
    }

    RequestCallback captchaCallback = new RequestCallback() {

        @Override
        public void onResponse(RequestResult result) {
            // Stops the refresh spin on every response, including results that are not a
            // CaptchaRequest, which are otherwise ignored.
            refreshIcon.clearAnimation();
            if (result instanceof CaptchaRequest) {
                CaptchaRequest captchaRequest = (CaptchaRequest) result;
                ApiRequest request = (ApiRequest) result;
                int status = request.getResponse().getCode();
                // Status 0 enables the button, shows the new image and hides the failure hint.
                // Status 220 requests another captcha. Any other status hides the image and shows
                // the failure hint.
                if (status == 0) { // success
                    registerButton.setEnabled(true);
                    Log.v(TAG, "((GetCaptchaApi) task).getCaptchaUrl()" + captchaRequest.getCaptchaImage());
                    captchaImage.setImageUrl(captchaRequest.getCaptchaImage(), 4, true);
                    captchaImage.setVisibility(View.VISIBLE);
                    captchaFailedView.setVisibility(View.GONE);
                } else if (status == 220) {
                    refreshCaptcha();
                } else {
                    captchaImage.setVisibility(View.GONE);
                    captchaFailedView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };
}

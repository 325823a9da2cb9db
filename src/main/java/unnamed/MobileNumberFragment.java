/*
 * First step of a mobile flow: it takes an 11-digit number, checks it, prefixes 86, asks
 * AccountApi to send a verification code and reports the result to the host activity. The host
 * must implement OnGetUserMobileListener. onAttach stores it and onDetach puts back a no-op
 * sentinel, which the reply handler and setLoading compare against so late replies leave the views
 * alone. A progress layout shows while the request runs and hides on either reply. Only a
 * successful reply calls the listener, passing the prefixed number.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

/**
 * Activities that contain this fragment must implement the
 * {@link MobileNumberFragment.OnGetUserMobileListener} interface
 * to handle interaction events.
 */
@NBSInstrumented
public class MobileNumberFragment extends ContentFragment implements View.OnClickListener {
    private static final String TAG = MobileNumberFragment.class.getSimpleName();

    /**
     * 获得用户的手机号码数据的结果监听器
     */
    public interface OnGetUserMobileListener {
        void onGetUserMobile(boolean success, String mobile);
    }

    /**
     * Argument key for a preset number; MobileBindFragment reads its number under the same m key.
     */
    public static String MOBILE_KEY = "m";

    /**
     * No-op listener used before attach and after detach.
     */
    private static OnGetUserMobileListener EMPTY_LISTENER = new OnGetUserMobileListener() {
        @Override
        public void onGetUserMobile(boolean success, String mobile) {
        }
    };

    private OnGetUserMobileListener listener = EMPTY_LISTENER;

    private Button nextButton = null;
    private EditText mobileEditText = null;

    private String mobile = null;

    private View mobileLayout = null;

    /**
     * Single-element array because LoginHelper.highlightInputBoxes takes a group of boxes.
     */
    private View[] mobileLayouts = new View[1];

    private View progressLayout = null;

    /**
     * Shared reply handler for the code request; both paths hide progress through setLoading(true)
     * and show LoginHelper's message for the result.
     */
    private AccountApi.BindCallback sendCodeCallback = new AccountApi.BindCallback() {
        @Override
        public void onSuccess(int code, String message) {
            ContentValues values = new ContentValues();
            values.put("result", "0");
            values.put("code", Integer.toString(code));
            ReportTracker.onEvent(getActivity(), "sendVerifyCodeResult");
            UserActionReporter.reportEmptyAction3079(1, Integer.toString(code));

            if (listener != EMPTY_LISTENER) {
                setLoading(true);
                // Success hands the host the number with the 86 prefix set in validateMobile.
                listener.onGetUserMobile(true, mobile);
                LoginHelper.showSendCodeError(code, message);
            }
        }

        @Override
        public void onError(int code, String message) {
            ContentValues values = new ContentValues();
            values.put("result", "-1");
            values.put("reason", Integer.toString(code));
            ReportTracker.reportEventWithValues(getActivity(),
                    "sendVerifyCodeResult", TAG, values);
            UserActionReporter.reportEmptyAction3079(3, Integer.toString(code));

            // Errors only show a message; the listener is not called, so the user stays here to
            // retry.
            if (listener != EMPTY_LISTENER) {
                setLoading(true);
                LoginHelper.showSendCodeError(code, message);
            }
        }
    };

    public MobileNumberFragment() {
        super();
        // Sets the inherited title to the class's simple name.
        title = TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_reset_password_get_number,
                container, false);

        // A preset number only fills the mobile field; validateMobile replaces it with the typed
        // number before any request.
        Bundle args = getArguments();
        if (args != null) {
            mobile = args.getString(MOBILE_KEY);
        }

        mobileEditText = view.findViewById(R.id.mobile);
        mobileLayout = view.findViewById(R.id.mobile_layout);
        mobileLayouts[0] = mobileLayout;
        // No box is passed as focused at first; the focus listener below passes the layout once
        // the field gains focus.
        LoginHelper.highlightInputBoxes(mobileLayouts, null);
        LoginHelper.resetFocus(mobileLayout, mobileEditText);
        hideKeyboard();

        progressLayout = view.findViewById(R.id.progressBar_layout);
        // Progress starts hidden and shows only while a code request runs.
        setProgressVisible(false);

        nextButton = view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        // The button's look follows whether the current text passes isValidPhoneNumber; it stays
        // clickable either way.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateNextButton();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButton();
            }
        });
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LoginHelper.highlightInputBoxes(mobileLayouts, mobileLayout);
                }
            }
        });

        return view;
    }

    private void updateNextButton() {
        if (LoginHelper.isValidPhoneNumber(mobileEditText.getText().toString())) {
            LoginHelper.setLoginButtonBackground(nextButton, true);
        } else {
            LoginHelper.setLoginButtonBackground(nextButton, false);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Only the next button is wired to this listener.
        switch (view.getId()) {
            case R.id.btnNext:
                requestVerifyCode();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void requestVerifyCode() {
        if (!validateMobile()) {
            return;
        }

        ReportTracker.reportEvent(getActivity(), "sendVerifyCode", TAG);
        new UserActionReporter
                .ActionSender(3078).send();
        // False means loading: setLoading inverts it, so this shows the progress layout.
        setLoading(false);
        hideKeyboard();

        // Sends the prefixed number; the reply goes to sendCodeCallback.
        AccountApi.loginByUsername(mobile, sendCodeCallback);
    }

    /**
     * Checks in order for empty text, then an exact length of 11, then LoginHelper's format check,
     * each with its own toast. A passing 13812345678 is stored as 8613812345678.
     */
    private boolean validateMobile() {
        boolean isValid = false;

        String mobileStr = mobileEditText.getText().toString();
        if (TextUtils.isEmpty(mobileStr)) {
            ToastUtils.showToast(getResources().getString(R.string.mobile_is_empty), false);
        } else if (mobileStr.length() != 11) {
            ToastUtils.showToast(getResources().getString(R.string.mobile_length_wrong), false);
        } else if (!LoginHelper.isValidPhoneNumber(mobileStr)) {
            ToastUtils.showToast(getResources().getString(R.string.mobile_wrong), false);
        } else {
            mobile = "86" + mobileStr;
            isValid = true;
        }

        return isValid;
    }

    /**
     * The argument is inverted: true hides progress and false shows it. Ignored while detached.
     */
    private void setLoading(boolean result) {
        if (listener != EMPTY_LISTENER) {
            setProgressVisible(!result);
        }
    }

    private void setProgressVisible(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity named in the message.
            listener = (OnGetUserMobileListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGetUserMobile");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset after super so replies arriving after detach skip listener and view updates.
        listener = EMPTY_LISTENER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    /**
     * Hides the soft keyboard using the activity's decor view token, and skips that when the decor
     * view has not been created yet.
     */
    private void hideKeyboard() {
        InputMethodManager manager =
                (InputMethodManager) HipuApplication.getInstanceApplication()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity)getContext()).getWindow().peekDecorView();
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

/*
 * Drives a phone-number screen that either binds a first mobile number or changes an existing one,
 * chosen by the "showChangeMobile" argument. onCreateView reads the arguments, inflates the layout
 * and wires three input rows (old number, new number, captcha), starting a captcha load at once.
 * Text watchers keep the Next button's look and the clear buttons in step with the fields. Tapping
 * Next runs validateInput, which fills the oldMobile, newMobile and captcha fields that
 * requestBind then sends through AccountApi. The reply reaches bindListener, which hands the sent
 * values to the registered BindMobileCallback on success, or on status 246 asks the user twice
 * before resending with abandonOldAccount set.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

@NBSInstrumented
public class BindMobileFragment extends ContentFragment implements View.OnClickListener {

    /**
     * Log tag used when the captcha image URL arrives.
     */
    private static final String TAG = BindMobileFragment.class.getSimpleName();
    /**
     * Stores the single receiver of bind results; a later call replaces the earlier one, and
     * onDestroy clears it.
     */
    public void setInitListener(BindMobileCallback listener) {
        this.bindMobileCallback = listener;
    }

    /**
     * Receives the numbers and captcha a bind request was sent with once the server answers with
     * success; oldMobile is null in plain bind mode, and abandonOldAccount tells whether the user
     * confirmed giving up the other account.
     */
    public interface BindMobileCallback {
        void onGetBindMobile(boolean isShowError, String oldMobile, String newMobile, String verificationCode, boolean abandonOldAccount);
    }

    private TextView tipInfo = null;
    /**
     * Rows in highlight order: index 0 old number, 1 new number, 2 captcha. Filled in initViews
     * and passed to LoginHelper.highlightInputBoxes together with the row whose field gains focus.
     */
    private View[] stepViews = new View[3];
    private View oldBindMobileLayout;

    private EditText oldMobileEdit;
    private View oldClearButton;

    private View newBindMobileLayout;
    private EditText newMobileEdit;
    private View newClearButton;
    private View captchaLayout;
    private YdNetworkImageView captchaImage;
    private TextView captchaLoadFailedReminder;
    private TextView captchaRefreshText;
    private EditText captchaEdit = null;
    private ImageView captchaRefreshIcon;
    private Button nextButton = null;
    private View progressLayout = null;

    private UserInfo bindInfo = null;
    private BindMobileCallback bindMobileCallback = null;
    /**
     * oldMobile and newMobile are set only by validateInput after every check passes, with
     * LoginHelper.defaultCountryCode prepended to the typed digits; the clear buttons reset the
     * matching one to null.
     */
    private String oldMobile = null;
    private String newMobile = null;
    /**
     * Copied from its field before the empty check, so after that check fails it holds an empty
     * string.
     */
    private String captcha = null;

    /**
     * isChangeMobile picks the two-number change flow over the one-number bind flow; needRealName
     * only changes the tip text in bind mode.
     */
    private boolean isChangeMobile = false;
    private boolean needRealName = false;
    /**
     * Set to true only by the second confirmation dialog for status 246, and reset on view
     * creation and on each Next tap, so a fresh submit never carries an earlier confirmation.
     */
    private boolean abandonOldAccount = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; without them both flags stay false and the screen runs in plain
        // bind mode with the default tip.
        Bundle bundle = getArguments();
        if(bundle != null){
            isChangeMobile = bundle.getBoolean("showChangeMobile");
            needRealName = bundle.getBoolean("need_real_name");
        }

        // Reset so a recreated view starts without an earlier abandon confirmation.
        abandonOldAccount = false;
        final View view = inflater.inflate(R.layout.fragment_mobile_bind_step1, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view){
        oldBindMobileLayout = view.findViewById(R.id.old_bind_mobile_layout);
        oldMobileEdit= (EditText) view.findViewById(R.id.old_edt_bind_mobile);
        oldClearButton = view.findViewById(R.id.old_clear_bind_mobile);
        oldClearButton.setOnClickListener(this);

        newBindMobileLayout = view.findViewById(R.id.new_bind_mobile_layout);
        newMobileEdit= (EditText) view.findViewById(R.id.new_edt_bind_mobile);
        newClearButton = view.findViewById(R.id.new_clear_bind_mobile);
        newClearButton.setOnClickListener(this);

        captchaLayout = view.findViewById(R.id.captcha_layout);
        captchaImage = (YdNetworkImageView) view.findViewById(R.id.captcha_image);
        captchaLoadFailedReminder = (TextView) view.findViewById(R.id.captcha_load_failed_reminder);
        captchaRefreshText = (TextView) view.findViewById(R.id.tv_captcha_refresh);
        captchaRefreshText.setOnClickListener(this);

        captchaEdit = (EditText) view.findViewById(R.id.edit_captcha);
        captchaRefreshIcon = (ImageView)view.findViewById(R.id.img_captcha_refresh);
        captchaRefreshIcon.setOnClickListener(this);
        // The captcha request goes out as soon as the views exist, so the image loads while the
        // user types; captchaRefreshIcon must already be bound because refreshCaptcha animates it.
        refreshCaptcha();

        // Must be filled before initListeners, which passes this array to
        // LoginHelper.highlightInputBoxes.
        stepViews[0] = oldBindMobileLayout;
        stepViews[1] = newBindMobileLayout;
        stepViews[2] = captchaLayout;

        nextButton = (Button) view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);

        progressLayout = view.findViewById(R.id.progressBar_layout);
        // The progress layout stays hidden until submit passes validation.
        setProgressVisible(false);

        hideKeyboard();

        // tipInfo must be bound before initListeners, which sets its text from the mode flags.
        tipInfo = (TextView) view.findViewById(R.id.tip_info);
        initListeners();
    }

    /**
     * Spins the refresh icon and asks AccountApi for a new captcha, whose reply goes to
     * captchaListener. Each tap on the icon or its text starts another request.
     */
    private void refreshCaptcha() {
        Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), com.wellatro.ad.R.anim.rotate_cw_360);
        loadingAnimation.setFillAfter(false);
        // Each cycle of the loaded rotation lasts 500 ms at constant speed.
        loadingAnimation.setDuration(500);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // An INFINITE repeat count spins the icon without end. It stops only when the captcha response
        // arrives.
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        captchaRefreshIcon.startAnimation(loadingAnimation);
        AccountApi.loadCaptcha(captchaListener);
    }

    /**
     * Handles the captcha reply. Code 0 shows the image from the returned URL and hides the
     * failure note, 220 starts a new request at once, and any other code hides the image and shows
     * the failure note. A reply that is not a CaptchaRequest only stops the spinner.
     */
    RequestCallback captchaListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult request) {
            captchaRefreshIcon.clearAnimation();
            if (request instanceof CaptchaRequest) {
                int status = ((ApiRequest)request).getResponse().getCode();
                if (status == 0) {
                    Log.v(TAG, "((GetCaptchaApi) task).getCaptchaUrl()" + ((CaptchaRequest)request).getCaptchaImage());
                    captchaImage.setImageUrl(((CaptchaRequest)request).getCaptchaImage(), 4, true);
                    captchaImage.setVisibility(View.VISIBLE);
                    captchaLoadFailedReminder.setVisibility(View.GONE);
                } else if (status == 220){
                    // Restarts both the spinner and the request; this repeats for each 220 reply.
                    refreshCaptcha();
                } else {
                    captchaImage.setVisibility(View.GONE);
                    captchaLoadFailedReminder.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Sets the mode-dependent tip text, hints and old-number row visibility, then attaches text
     * watchers and focus listeners to all three fields.
     */
    private void initListeners(){
        if(isChangeMobile){
            tipInfo.setText(getResources().getText(R.string.tip_change));
            oldBindMobileLayout.setVisibility(View.VISIBLE);
            oldMobileEdit.setHint(R.string.old_mobile_hint);
            newMobileEdit.setHint(R.string.new_mobile_hint);
        }else{
            if (needRealName) {
                tipInfo.setText(getResources().getText(R.string.tip_need_real_name));
            } else {
                tipInfo.setText(getResources().getText(R.string.tip_bind));
            }
            // In bind mode the single number field shows the old-number hint, and the old row is
            // removed from the layout so only the new number and captcha rows remain.
            newMobileEdit.setHint(R.string.old_mobile_hint);
            oldBindMobileLayout.setVisibility(View.GONE);
        }

        // Syncs the clear buttons with text already present, since the watchers fire only on later
        // edits.
        setClearButtonVisibility(newMobileEdit.getText().length(), newClearButton);
        setClearButtonVisibility(oldMobileEdit.getText().length(), oldClearButton);
        oldMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs in both the before and after callbacks, so the state is computed twice per
                // edit; only the after call sees the new text.
                updateNextButtonState();
                setClearButtonVisibility(oldMobileEdit.getText().length(), oldClearButton);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
                setClearButtonVisibility(oldMobileEdit.getText().length(), oldClearButton);
            }
        });

        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateNextButtonState();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });
        LoginHelper.highlightInputBoxes(stepViews, null);

        newMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateNextButtonState();
                // Reads the length from the callback argument, which here is still the text before
                // the edit.
                setClearButtonVisibility(s.length(), newClearButton);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
                // The length after the edit decides the final visibility of the clear button.
                setClearButtonVisibility(editable.length(), newClearButton);
            }
        });

        oldMobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    LoginHelper.highlightInputBoxes(stepViews, oldBindMobileLayout);
                }
            }
        });
        newMobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    LoginHelper.highlightInputBoxes(stepViews, newBindMobileLayout);
                }
            }
        });
        captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    LoginHelper.highlightInputBoxes(stepViews, captchaLayout);
                }
            }
        });
        LoginHelper.resetFocus(oldBindMobileLayout, oldMobileEdit);
        LoginHelper.resetFocus(newBindMobileLayout, newMobileEdit);
    }

    /**
     * GONE rather than INVISIBLE, so an empty field gives its space back to the layout.
     */
    private void setClearButtonVisibility(int textLength, View clearButton) {
        if (textLength == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Click tracing hooks wrap the whole handler; every case ends in break, so the exit call
        // runs for each branch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch(v.getId()){
            case R.id.btnNext:
                // A manual Next tap always starts without the abandon flag; only the second 246
                // dialog sets it, and that dialog calls requestBind directly, skipping validation.
                abandonOldAccount = false;
                submit();
                break;
            case R.id.old_clear_bind_mobile:
                // Clearing the field fires the watchers, which hide the clear button and update
                // the Next button state; the stored number is nulled as well.
                oldMobileEdit.setText(null);
                oldMobile = null;
                break;
            case R.id.new_clear_bind_mobile:
                newMobileEdit.setText(null);
                newMobile = null;
                break;
            case R.id.img_captcha_refresh:
            case R.id.tv_captcha_refresh:
                refreshCaptcha();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Validation fills the fields requestBind sends. Progress is shown and the keyboard hidden
     * only once input passes, and progress stays up until bindListener gets a reply.
     */
    private void submit() {
        if (validateInput()) {
            setProgressVisible(true);
            hideKeyboard();
            requestBind();
        }
    }

    /**
     * Sends the values stored by the last validateInput; the change flow adds the old number, the
     * bind flow does not. Also called from the second 246 dialog after abandonOldAccount is set to
     * true.
     */
    private void requestBind() {
        if (isChangeMobile) {
            AccountApi.sendChangeMobileCode(oldMobile, newMobile, captcha, abandonOldAccount, bindListener);
        } else {
            AccountApi.bindMobile(newMobile, captcha, abandonOldAccount,bindListener);
        }
    }

    private AccountApi.BindCallback bindListener = new AccountApi.BindCallback() {

        @Override
        public void onSuccess(int status, String text) {
            setProgressVisible(false);
            if (bindMobileCallback != null) {
                bindMobileCallback.onGetBindMobile(true, oldMobile, newMobile, captcha, abandonOldAccount);
            }
            // showSendCodeError also receives the success status and text; the callback above runs
            // first.
            LoginHelper.showSendCodeError(status, text);
        }

        @Override
        public void onError(final int status, final String text) {
            setProgressVisible(false);
            // the number is already bound to another account
            if (status == 246) {
                // Two dialogs in sequence: the first offers cancel or abandon, the second asks
                // again with the bind label on its right button, and only that last right tap
                // resends. Both messages insert the server text into a string resource, and
                // setMaxLines(Integer.MAX_VALUE) lets long messages wrap in full.
                new SimpleDialog.SimpleDialogBuilder().setMessage(getResources().getString(R.string.mobile_value_binding_account, text))
                        .setLeftText(getResources().getString(R.string.cancle_mobile_bind)).setRightText(getResources().getString(R.string.abandon_old_account))
                        .setMaxLines(Integer.MAX_VALUE).setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // The first dialog is dismissed before the second is built, so only one is
                        // on screen.
                        dialog.dismiss();

                        new SimpleDialog.SimpleDialogBuilder().setMessage(getResources().getString(R.string.confirm_abandon_old_account, text))
                                .setLeftText(getResources().getString(R.string.cancle_mobile_bind)).setRightText(getResources().getString(R.string.bind_mobile))
                                .setMaxLines(Integer.MAX_VALUE).setListener(new SimpleDialog.SimpleDialogListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                                // The flag must be set before requestBind reads it; the numbers
                                // and captcha from the last validation are reused unchanged.
                                abandonOldAccount = true;
                                requestBind();
                            }
                        }).build(getContext()).show();
                    }
                }).build(getContext()).show();
            } else {
                LoginHelper.showSendCodeError(status, text);
            }
        }
    };

    /**
     * Returns true only when every check passes, and only then sets newMobile and oldMobile; each
     * failure shows one toast and stops. Example in change mode: if "13800000000" is typed in both
     * fields and both pass validateMobile, the equality check shows mobile_is_equal and returns
     * false.
     */
    private boolean validateInput(){
        boolean result = false;
        String oldStr = oldMobileEdit.getText().toString();
        String newStr = newMobileEdit.getText().toString();
        if(isChangeMobile){
            // The prefixes "当前" and "新" are put before the toast text so the user sees which field
            // failed.
            if (validateMobile(oldStr, "当前") && validateMobile(newStr, "新")){
                if(!TextUtils.isEmpty(newStr) && newStr.equalsIgnoreCase(oldStr)){
                    ToastUtils.showToast(getResources().getString(R.string.mobile_is_equal), false);
                } else {
                    captcha = captchaEdit.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showToast("验证码不可为空", false);
                    } else {
                        // Inside this branch the inner isChangeMobile test is always true, so
                        // oldMobile gets the country code prefix as well.
                        newMobile = LoginHelper.defaultCountryCode + newStr;
                        if(isChangeMobile){
                            oldMobile = LoginHelper.defaultCountryCode + oldStr;
                        }else{
                            oldMobile = null;
                        }
                        result = true;
                    }
                }
            }
        }else{
            if(validateMobile(newStr, null)){
                // oldStr is read from the hidden old-number field; this check applies only if that
                // field holds text.
                if(!TextUtils.isEmpty(newStr) && newStr.equalsIgnoreCase(oldStr)){
                    ToastUtils.showToast(getResources().getString(R.string.mobile_is_equal), false);
                } else {
                    captcha = captchaEdit.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showToast("验证码不可为空", false);
                    } else {
                        newMobile = LoginHelper.defaultCountryCode + newStr;
                        if(isChangeMobile){
                            oldMobile = LoginHelper.defaultCountryCode + oldStr;
                        }else{
                            // Always reached in this branch, so bind mode sends no old number.
                            oldMobile = null;
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Returns true for a nonempty string accepted by LoginHelper.isValidPhoneNumber; otherwise it
     * shows one toast prefixed by hint and returns false. A null or empty hint becomes "" so the
     * toast never shows the text "null".
     */
    private boolean validateMobile(String mobile, String hint) {
        boolean result = false;
        if (TextUtils.isEmpty(hint)) {
            hint = "";
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(hint + getResources().getString(R.string.mobile_is_empty), false);
        } else if (!LoginHelper.isValidPhoneNumber(mobile)) {
            ToastUtils.showToast(hint + getResources().getString(R.string.mobile_wrong), false);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Gives the button its active look when the visible number fields pass
     * LoginHelper.isValidPhoneNumber and the captcha is nonempty. Unlike validateInput it does not
     * check that old and new numbers differ.
     */
    private void updateNextButtonState(){
        String oldStr = oldMobileEdit.getText().toString();
        String newStr = newMobileEdit.getText().toString();
        int captchaLength = captchaEdit.getText().length();
        if(isChangeMobile){
            if(LoginHelper.isValidPhoneNumber(oldStr) && LoginHelper.isValidPhoneNumber(newStr) && captchaLength != 0){
                LoginHelper.setLoginButtonBackground(nextButton, true);
            }else{
                LoginHelper.setLoginButtonBackground(nextButton, false);
            }
        }else{
            if(LoginHelper.isValidPhoneNumber(newStr) && captchaLength != 0){
                LoginHelper.setLoginButtonBackground(nextButton, true);
            }else{
                LoginHelper.setLoginButtonBackground(nextButton, false);
            }
        }
    }

    private void setProgressVisible(boolean show){
        if(show){
            progressLayout.setVisibility(View.VISIBLE);
        }else{
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the callback keeps bind results that arrive after destruction from reaching the
        // caller; bindListener checks it for null before use.
        if(bindMobileCallback != null){
            bindMobileCallback = null;
        }
        hideKeyboard();
    }

    /**
     * Uses the decor view's window token rather than a field's, so the keyboard hides whichever
     * field has focus. peekDecorView can return null before the window has a decor, and then
     * nothing happens; getContext() must be an Activity for the cast.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) HipuApplication.getInstanceApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) getContext()).getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

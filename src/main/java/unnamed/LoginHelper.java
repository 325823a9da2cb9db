/*
 * Static helpers for the phone login screens. They map server return codes to toasts, run a
 * countdown before a verification code can be resent, format and check phone numbers, and style
 * the input boxes and the login button. None of the methods keeps state between calls.
 */
package unnamed;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

public class LoginHelper {
    public static String startLoginFrom = "startloginfrom";
    public static String cookieRefreshKey = "cookieRefresh";
    public static String defaultCountryCode = "86";
    public static String phoneSeparator = " ";
    public static String fastLoginTypeKey = "choose_mobile_fast_login_type";
    public static String passwordLoginTypeKey = "choose_password_login_type";
    public static String loginTipText = "欢迎使用快捷登录方式";

    /**
     * The code-specific errors 220, 222 and 223 are checked first. Otherwise a non-empty server
     * message is shown as is, and code 3 or the generic failure is used only when the message is
     * empty. For example, ret 3 with message "x" shows "x", not the network error.
     */
    public static void showLoginError(int ret, String msg) {
        if (ret == 220) {
            ToastUtils.showToastRes(R.string.error_mobile_code_wrong, false);
        } else if (ret == 222) {
            ToastUtils.showToastRes(R.string.error_mobile_code_expired, false);
        } else if (ret == 223) {
            ToastUtils.showToastRes(R.string.error_mobile_code_forbidden, false);
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg, false);
        } else if (ret == 3) {
            ToastUtils.showNetworkError();
        } else {
            ToastUtils.showToastRes(R.string.login_failed, false);
        }
    }

    /**
     * Follows the same order as showLoginError: codes 221 and 0 map to string resources before the
     * server message is considered.
     */
    public static void showSendCodeError(int ret, String msg) {
        if (ret == 221) {
            ToastUtils.showToastRes(R.string.mobile_too_much_send, false);
        } else if (ret == 0) {
            ToastUtils.showToastRes(R.string.error_mobile_code_sent, false);
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg, false);
        } else if (ret == 3) {
            ToastUtils.showNetworkError();
        } else {
            ToastUtils.showToast("获取验证码失败,请稍候重试！", false);
        }
    }

    /**
     * The countdown counts down from AccountApi.cacheTtlMs, ticking once per second; whole
     * seconds are shown by truncating, so 5999 ms shows as 5. When it finishes, the view is
     * enabled again for a resend.
     */
    public static CountDownTimer createCountDownTimer(final TextView codeTextView) {
        return new CountDownTimer(AccountApi.cacheTtlMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The context is taken from the application on every tick, not from the TextView.
                Context mContext = HipuApplication.getInstanceApplication().getBaseContext();
                codeTextView.setText(mContext.getResources().getString(R.string.mobile_captcha_count_down_txt, new Object[]{Long.toString(millisUntilFinished / 1000)}));
            }

            @Override
            public void onFinish() {
                Context mContext = HipuApplication.getInstanceApplication().getBaseContext();
                codeTextView.setText(mContext.getResources().getString(R.string.resend_code));
                codeTextView.setEnabled(true);
                codeTextView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            }
        };
    }

    /**
     * Groups the number as 3 characters, then blocks of 4, with the rest last. 13812345678 gives
     * 138 1234 5678, 1234567 gives 123 4567, and 3 or fewer characters come back unchanged. A null
     * number or separator gives an empty string.
     */
    public static String formatPhoneNumber(String phoneNumber, String separator) {
        StringBuilder ret = new StringBuilder();
        if (phoneNumber == null || separator == null) {
            return "";
        }
        int idx = 0;
        if (3 < phoneNumber.length()) {
            ret.append(phoneNumber.substring(0, 3) + separator);
            idx = 3;
        }
        // The strict comparison keeps a final group of exactly 4 from getting a separator after
        // it.
        while (idx + 4 < phoneNumber.length()) {
            ret.append(phoneNumber.substring(idx, idx + 4) + separator);
            idx += 4;
        }
        ret.append(phoneNumber.substring(idx, phoneNumber.length()));
        return ret.toString();
    }

    /**
     * Accepts exactly 11 characters that start with 1 and are all digits according to
     * Character.isDigit. For example, 23812345678 fails on its first character.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        int len = phone.length();
        if (len != 11) {
            return false;
        }
        if (phone.charAt(0) != '1') {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(phone.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every box gets the plain background for the current day or night theme, except the one
     * identical to focus, which is emphasized; a null focus resets all of them.
     */
    public static void highlightInputBoxes(View[] boxes, View focus) {
        if (boxes != null) {
            int s = boxes.length;
            for (int i = 0; i < s; i++) {
                if (focus == null || focus != boxes[i]) {
                    if (ThemeManager.getInstance().isNightMode()) {
                        boxes[i].setBackgroundResource(R.drawable.login_box_nt);
                    } else {
                        boxes[i].setBackgroundResource(R.drawable.login_box);
                    }
                } else {
                    focus.setBackgroundResource(R.drawable.login_box_emphasized);
                }
            }
        }
    }

    /**
     * Making focus focusable gives input focus somewhere to move when editText clears its own; if
     * either view is null, nothing happens.
     */
    public static void resetFocus(View focus, EditText editText) {
        if (focus != null && editText != null) {
            focus.setFocusable(true);
            focus.setFocusableInTouchMode(true);
            editText.clearFocus();
        }
    }

    /**
     * A true isEditedChanged selects the selector background; false selects the plain shape.
     */
    public static void setLoginButtonBackground(Button button, Boolean isEditedChanged) {
        if (button != null) {
            if (isEditedChanged.booleanValue()) {
                button.setBackgroundResource(R.drawable.selector_login_button);
            } else {
                button.setBackgroundResource(R.drawable.login_button_shape);
            }
        }
    }
}

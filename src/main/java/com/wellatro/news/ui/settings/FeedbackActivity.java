/*
 * A feedback form that sends the user's text, with a contact email, as a FeedbackRequest and then
 * closes. The email field is prefilled from the saved feedback_email preference. When that
 * preference is empty, it falls back to the account username, but only when the username contains
 * both "@" and ".".
 */
package com.wellatro.news.ui.settings;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.FeedbackRequest;
import unnamed.GlobalDataCache;
import unnamed.PrefsStore;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.UserInfo;

public class FeedbackActivity extends HipuBaseAppCompatActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    TextView tipView = null;
    EditText feedbackInput = null;
    EditText emailInput = null;
    Button sendButton = null;

    /**
     * The prefilled email, used as the last fallback in onSend when both the field and the account
     * give no address.
     */
    String lastEmail = null;
    String savedEmail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageTag = "uiFeedback";
        pageEnumId = 9;

        super.onCreate(savedInstanceState);

        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.feedback_hipu_layout_night);
        } else {
            setContentView(R.layout.feedback_hipu_layout);
        }

        feedbackInput = (EditText) findViewById(R.id.feedback);
        emailInput = (EditText) findViewById(R.id.email);
        sendButton = (Button) findViewById(R.id.btnSend);
        tipView = (TextView) findViewById(R.id.textView1);

        UserInfo accountInfo = GlobalDataCache.getInstance().getAccount();

        savedEmail = PrefsStore.getString("feedback_email");
        if (TextUtils.isEmpty(savedEmail)) {
            if (accountInfo != null && accountInfo.username.contains("@") && accountInfo.username.contains(".")) {
                emailInput.setText(accountInfo.username);
                lastEmail = accountInfo.username;
            }
        } else {
            emailInput.setText(savedEmail);
            lastEmail = savedEmail;
        }
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Marks the close as cancelled before the activity finishes, so the caller does not see a
        // send.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onSend(View v) {
        String inputStr = feedbackInput.getText().toString();
        String email = emailInput.getText().toString();

        // An empty field falls back to the account username. Any other typed value is stored as
        // feedback_email when it differs from the saved one, and this happens even if the feedback
        // check below then rejects the send.
        if (TextUtils.isEmpty(email)) {
            UserInfo accountInfo = GlobalDataCache.getInstance().getAccount();
            if (accountInfo != null)
                email = accountInfo.username;
        } else {
            if (TextUtils.isEmpty(savedEmail) || !savedEmail.equals(email)) {
                // 用户重新填写了邮箱
                PrefsStore.putString("feedback_email", email);
            }
        }
        if (inputStr == null || inputStr.length() < 1) {
            ToastUtils.showToast("请填写反馈内容", false);
            return;
        }

        // Disabled before dispatch so a second tap cannot queue a duplicate request before finish
        // runs.
        sendButton.setEnabled(false);

        // This covers an empty field together with a null or empty username, and falls back to the
        // prefilled address, which can itself be null.
        if (email == null || email.length() < 1)
            email = lastEmail;


        FeedbackRequest feedbackRequest = new FeedbackRequest(null);
        feedbackRequest.setFeedback(inputStr, email);
        // The request is added to the activity's task list before dispatch.
        addTaskToList(feedbackRequest);
        feedbackRequest.dispatch();
        // Success is shown as soon as the request is dispatched; the screen closes without waiting
        // for a reply.
        ToastUtils.showToastRes(R.string.feedback_send_success, true);
        finish();
    }
}

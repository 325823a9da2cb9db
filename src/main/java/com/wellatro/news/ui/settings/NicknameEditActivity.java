/*
 * Edits the account nickname. onCreate fills the field from the cached account and opens the
 * keyboard. onSave trims and checks the text, then sends a SetNicknameRequest whose answer comes
 * back to the callback field. The saving flag blocks repeat saves; it is reset on each path out of
 * onSave that sends no request, and the callback clears it when a request was sent. On success the
 * cached UserInfo is updated and persisted, a ShowEvent is posted and the screen closes; the
 * layout's previous-item swipe also closes it.
 */
package com.wellatro.news.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import unnamed.GlobalDataCache;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.ReportTracker;
import unnamed.SetNicknameRequest;
import unnamed.ShowEvent;
import unnamed.TextLengthUtil;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.UserInfo;

public class NicknameEditActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
    /**
     * Runs when the request finishes. It clears saving and hides the progress bar before looking
     * at the outcome.
     */
    RequestCallback callback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            saving = false;
            progressBar.setVisibility(View.GONE);
            SetNicknameRequest req = (SetNicknameRequest) result;
            // Only an ok base result with a success status counts. Error code 36 maps to the
            // nickname_used toast, and every other outcome, including a failed base result, falls
            // through to the retry toast.
            if (req.getBaseResult().isOk()) {
                if (req.getResponseStatus().isSuccess()) {
                    ToastUtils.showToastRes(R.string.operation_succ, true);
                    if (userInfo != null) {
                        // newNickname is the trimmed text set in onSave, so the cache gets exactly
                        // what was sent.
                        userInfo.nickname = newNickname;
                        userInfo.persist();
                    }
                    EventBus.getDefault().post(new ShowEvent());
                    // onBackPressed hides the keyboard and closes the screen with the slide-out
                    // animation.
                    onBackPressed();
                    return;
                }

                if (req.getResponseStatus().getErrorCode() == 36) {
                    ToastUtils.showToastRes(R.string.nickname_used, false);
                    return;
                }
            }

            ToastUtils.showToastRes(R.string.operation_fail_retry, false);
        }

        @Override
        public void onCancel() {
            // A cancelled request only clears saving, so the user can save again.
            saving = false;
        }
    };
    private UserInfo userInfo = null;
    private EditText nicknameEdit = null;
    private ProgressBar progressBar = null;
    private boolean saving = false;
    /**
     * Taken from the cached account in onCreate; a save with the same trimmed text skips the
     * request.
     */
    private String originalNickname = null;
    private String newNickname = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.fromPage = "uiNickName";
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().isNightMode();

        this.setContentView(R.layout.nickname_edit_layout);
        this.userInfo = GlobalDataCache.getInstance().getAccount();
        this.nicknameEdit = (EditText) this.findViewById(R.id.nickname);
        if (this.userInfo != null) {
            this.nicknameEdit.setText(this.userInfo.nickname);
            this.originalNickname = this.userInfo.nickname;
        }

        this.progressBar = (ProgressBar) this.findViewById(R.id.progress);
        this.nicknameEdit.requestFocus();
        // After 300 ms a Timer task forces the keyboard open for the focused field. The task runs
        // on the Timer's own thread, not the main thread.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) NicknameEditActivity.this.getSystemService("input_method");
                m.showSoftInput(nicknameEdit, InputMethodManager.SHOW_FORCED);
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300L);
        ReportTracker.onEvent(this, "pageNickname");
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_nickname_edit_layout;
    }

    @Override
    public void onBack(View v) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        InputMethodManager m = (InputMethodManager) this.getSystemService("input_method");
        // Hides the keyboard before the activity closes. The enter animation is 0 and the exit
        // slides right.
        if (m.isActive()) {
            m.hideSoftInputFromWindow(this.nicknameEdit.getApplicationWindowToken(), 0);
        }

        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void showPreviousItem() {
        // The layout's previous-item swipe acts like the back button; next-item swipes and double
        // clicks below are ignored.
        this.onBack(null);
    }

    @Override
    public void showNextItem() {
    }

    @Override
    public void onDoubleClicked() {
    }

    public void onSave(View v) {
        if (!this.saving) {
            this.saving = true;
            this.newNickname = this.nicknameEdit.getText().toString();
            if (this.newNickname != null) {
                this.newNickname = this.newNickname.trim();
            }

            // Trimming first means whitespace-only input counts as empty.
            if (TextUtils.isEmpty(this.newNickname)) {
                ToastUtils.showToastRes(R.string.nickname_empty_warning, false);
                this.saving = false;
            } else {
                int length = TextLengthUtil.getLength(this.newNickname);
                // The length from TextLengthUtil must lie between 4 and 40 inclusive, otherwise
                // the length warning is shown.
                if (length >= 4 && length <= 40) {
                    try {
                        InputMethodManager m = (InputMethodManager) this.getSystemService("input_method");
                        if (m.isActive()) {
                            m.hideSoftInputFromWindow(this.nicknameEdit.getApplicationWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        // If hiding the keyboard throws, the save is abandoned and saving is
                        // cleared.
                        e.printStackTrace();
                        this.saving = false;
                        return;
                    }

                    if (this.newNickname.equals(this.originalNickname)) {
                        ToastUtils.showToastRes(R.string.operation_succ, true);
                        // An unchanged nickname is reported as a success without sending any
                        // request.
                        this.onBack(null);
                        this.saving = false;
                    } else {
                        this.progressBar.setVisibility(View.VISIBLE);
                        SetNicknameRequest req = new SetNicknameRequest(this.callback);
                        req.setNickname(this.newNickname);
                        req.execute();
                    }
                } else {
                    ToastUtils.showToastRes(R.string.nickname_length_warning, false);
                    this.saving = false;
                }
            }
        }

    }

    public void onClear(View v) {
        this.nicknameEdit.setText("");
    }
}

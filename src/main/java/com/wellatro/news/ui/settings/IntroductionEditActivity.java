/*
 * Lets the signed-in user edit the profile introduction. onCreate fills the field from the cached
 * account and forces the soft keyboard open after 300 ms. onSave validates the trimmed text and
 * returns early when it is unchanged; otherwise it sends a UserIntroRequest. The request's
 * callback updates and saves the cached profile, posts a ShowEvent through EventBus and closes the
 * page. The saving flag blocks overlapping saves and is reset on each early return and in both
 * callback methods.
 */
package com.wellatro.news.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.ShowEvent;
import unnamed.UserIntroRequest;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.ToastUtils;
import unnamed.ThemeManager;

public class IntroductionEditActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
    private UserInfo userProfile = null;
    private EditText introductionEdit = null;
    private ProgressBar progressBar = null;
    private String originalIntroduction;
    private boolean saving = false;
    private String introductionText;
    /**
     * find() needs only a run of 4 to 60 characters from these ranges somewhere in the text.
     * Example: "hi! test" passes through "test", while "a b c" fails.
     */
    private Pattern validPattern = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5]{4,60}");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "uiIntroduction";
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().isNightMode();
        setContentView(R.layout.introduction_edit_layout);

        userProfile = GlobalDataCache.getInstance().getAccount();
        introductionEdit = (EditText) findViewById(R.id.nickname);//编辑简介
        if (userProfile != null) {
            introductionEdit.setText(userProfile.introduction);
            originalIntroduction = userProfile.introduction;
        }
        ((TextView) findViewById(R.id.title_text)).setText(R.string.profile_introduction);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        introductionEdit.requestFocus();
        // Timer runs the task on its own background thread 300 ms later; it shows the soft input
        // on the field, then toggles it in forced mode.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) IntroductionEditActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(IntroductionEditActivity.this.introductionEdit, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_nickname_edit_layout;
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Hides the keyboard before finishing, then slides the page out to the right.
     */
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(introductionEdit.getApplicationWindowToken(), 0);
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void showPreviousItem() {
        onBack(null);
    }

    @Override
    public void showNextItem() {

    }

    @Override
    public void onDoubleClicked() {

    }

    /**
     * Success needs both the network status and the API status to be successful. Then the cached
     * profile takes the new text and is saved, a ShowEvent is posted and the page closes.
     * Otherwise a retry toast appears and the page stays open. The progress bar is hidden in both
     * cases.
     */
    RequestCallback saveCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult r) {
            saving = false;
            progressBar.setVisibility(View.GONE);
            UserIntroRequest userRequest = (UserIntroRequest) r;
            if (userRequest.getNetworkStatus().isSuccessful()
                    && userRequest.getApiStatus().isSuccessful()) {

                ToastUtils.showToastRes(R.string.operation_succ, true);
                if (userProfile != null) {
                    userProfile.introduction = introductionText;
                    userProfile.save();
                }

                EventBus.getDefault().post(new ShowEvent());

                onBackPressed();
            } else {
                ToastUtils.showToastRes(R.string.operation_fail_retry, false);
            }
        }

        @Override
        public void onCancel() {
            saving = false;
        }
    };

    /**
     * Checks run in this order: longer than 60 characters after trimming, no valid run for
     * validPattern, failure to hide the keyboard, unchanged text (reported as success without a
     * request), and no cached account. Only the last path leaves saving true until saveCallback
     * answers. Example: a 70-character text stops at the length check even if it contains a valid
     * run.
     */
    public void onSave(View v) {
        if (saving) {
            return;
        }
        saving = true;
        introductionText = introductionEdit.getText().toString();
        if (introductionText != null) {
            introductionText = introductionText.trim();
        }
        if (introductionText.length() > 60) {
            ToastUtils.showToastRes(R.string.profile_introduciton_length_warning, false);
            saving = false;
            return;
        }
        Matcher validMatcher = validPattern.matcher(introductionText);
        if (!validMatcher.find()) {
            ToastUtils.showToastRes(R.string.introduction_limitation, false);
            saving = false;
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(introductionEdit.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saving = false;
            return;
        }
        if (introductionText.equals(originalIntroduction)) {
            ToastUtils.showToastRes(R.string.operation_succ, true);
            onBack(null);
            saving = false;
            return;
        }

        if (userProfile == null) {
            ToastUtils.showToastRes(R.string.operation_fail_retry, false);
            saving = false;
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        UserIntroRequest request = new UserIntroRequest(saveCallback);
        // Reached only when the text differs from the original and a cached account exists.
        request.setProfileParams(userProfile.utk, introductionText);
        request.dispatch();
    }

    /**
     * Clearing does not save anything. The empty text would then fail the validPattern check in
     * onSave, which runs before the unchanged-text check.
     */
    public void onClear(View v) {
        introductionEdit.setText("");
    }
}

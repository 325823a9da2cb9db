/*
 * Runs the first-launch guide in one container: WelcomeFragment first, replaced by LoginFragment
 * once a guest account exists. retryCreateGuest skips guest creation when the cached account
 * already has a user id. Otherwise it shows progress and starts GuestLoginHelper. onLoginFinished
 * then either switches to LoginFragment or shows a retry message. launchHomeScreen sets
 * "login_finished", which WelcomeActivity reads on later launches to skip this guide.
 */
package com.wellatro.news.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.BaseLoginHelper;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.LoginFragment;
import unnamed.PrefsStore;
import unnamed.WelcomeFragment;

/**
 * The first-launch guide, opened by LaunchGuideTask: WelcomeFragment shows while a guest account is
 * created (with a retry on failure), then LoginFragment offers the sign-in choices, and
 * launchHomeScreen opens the home screen and marks the guide as finished for the launcher.
 */
public class UserGuideActivity extends HipuBaseAppCompatActivity implements BaseLoginHelper.LoginListener {
    /**
     * retryCreateGuest and onLoginFinished use this field, so it must be set before the first
     * retry.
     */
    private WelcomeFragment welcomeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_layout);
        welcomeFragment = new WelcomeFragment();
        // commitNow attaches the fragment at once, so retryCreateGuest can use its progress view
        // on the next line.
        getSupportFragmentManager().beginTransaction().replace(R.id.guide_container, welcomeFragment).commitNow();
        retryCreateGuest();
    }

    /** Creates the guest account unless one exists; WelcomeFragment's retry calls this again. */
    public void retryCreateGuest() {
        // A positive user id means the guest account already exists, so the guide goes straight to
        // the sign-in choices.
        if (GlobalDataCache.getInstance().getAccount().userId > 0) {
            showLogin();
            return;
        }
        welcomeFragment.setProgressVisible(true);
        GuestLoginHelper helper = new GuestLoginHelper(this);
        helper.setLoginListener(this);
        helper.startGuestLogin(false);
    }

    @Override
    public void onLoginFinished(int statusCode) {
        // The login result may arrive after the activity has begun closing; the fragments are not
        // touched then.
        if (isFinishing()) {
            return;
        }
        welcomeFragment.setProgressVisible(false);
        // Status 0 is success; any other status leaves WelcomeFragment in place with the retry
        // message.
        if (statusCode == 0) {
            showLogin();
        } else {
            welcomeFragment.showRetryMessage(getString(R.string.guest_login_try_again), View.VISIBLE, false);
        }
    }

    private void showLogin() {
        // Allows state loss because the login result can arrive after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.guide_container, new LoginFragment())
                .commitAllowingStateLoss();
    }

    /** LoginFragment starts its sign-in screens from this activity: their results are the fragment's. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.guide_container);
        if (shown instanceof LoginFragment) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void launchHomeScreen() {
        // The flag is written before the home screen opens, so the next launch skips the guide
        // even if this step is interrupted.
        PrefsStore.putBoolean("login_finished", true);
        Intent intent = new Intent(this, NavibarHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

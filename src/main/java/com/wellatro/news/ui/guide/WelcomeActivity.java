/*
 * Decides at launch between the guide and the normal start, based on the "login_finished"
 * preference. On a first run it posts LaunchGuideTask after a delay. On later runs it starts the
 * application's remaining jobs, opens SplashActivity and closes itself. onDestroy drops the
 * pending task.
 */
package com.wellatro.news.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.wellatro.ad.ui.splash.SplashActivity;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.PrefsStore;

/**
 * The launcher. Until the user guide has been finished once ("login_finished", set when the guide
 * hands on to the home screen) it posts LaunchGuideTask, which opens UserGuideActivity; after that it
 * hands on to the splash screen, which opens the home screen.
 */
public class WelcomeActivity extends HipuBaseAppCompatActivity {
    /**
     * Carries the delayed LaunchGuideTask, so onDestroy can remove it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        if (!PrefsStore.getBoolean("login_finished", false)) {
            // The guide starts one second after the welcome layout appears.
            handler.postDelayed(new LaunchGuideTask(this), 1000);
        } else {
            // a returning user: the application's jobs that the guide's sign-in starts on a first launch
            HipuApplication.getInstance().moreInitJobs();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Leaving before the second has passed cancels LaunchGuideTask, so the guide does not
        // open.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

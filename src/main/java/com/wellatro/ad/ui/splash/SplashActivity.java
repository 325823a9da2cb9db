/*
 * Shows the splash while a SplashStateHandler runs it, and ends the splash when the handler's
 * listener reports ready. NavibarHomeActivity is started only once, either by finish() or by the
 * first activity launch. The homeStarted flag guards this, and setMainStarted(true) reports it to
 * the handler. A launch made before the home is up is sent together with the home, so the launched
 * page sits on top of it.
 */
package com.wellatro.ad.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.wellatro.ad.R;
import com.wellatro.news.ui.BaseActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.SplashAdController;
import unnamed.SplashStateHandler;

/**
 * The splash screen: checks the server for a splash ad and shows it (SplashScreenFragment in
 * fragment_container1), then opens the home screen once the splash reports ready. However the
 * splash ends (its time is up, the ad is skipped, a tapped ad opens its page), the home is opened
 * once: under the ad's page, so that the user comes back from the ad to the home.
 */
public class SplashActivity extends BaseActivity {
    private SplashStateHandler splashStateHandler;
    /**
     * This flag is set before any home launch. It also keeps finish()'s own startActivity from
     * taking the override's else branch, which would stack a second home.
     */
    private boolean homeStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_guide_layout);
        splashStateHandler = new SplashStateHandler(this);
        splashStateHandler.setListener(new SplashReadyListener(this));
        splashStateHandler.startSplash();
    }

    public void onSplashAdFinished() {
        if (isFinishing()) {
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        if (!homeStarted) {
            homeStarted = true;
            splashStateHandler.setMainStarted(true);
            startActivity(new Intent(this, NavibarHomeActivity.class));
        }
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also ends up here, with requestCode -1, so this catches every
        // single-intent launch. In the else branch, the request code is not passed on.
        if (homeStarted) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            homeStarted = true;
            splashStateHandler.setMainStarted(true);
            startActivities(new Intent[]{new Intent(this, NavibarHomeActivity.class), intent}, options);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback and message of the handler, so no splash step
        // runs after the activity is gone.
        splashStateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Listener that ends the splash by calling onSplashAdFinished on the owning activity once the ad
     * reports ready.
     */
    static class SplashReadyListener implements SplashAdController.SplashReadyListener {
        final /* synthetic */ SplashActivity splashActivity;

        SplashReadyListener(SplashActivity splashActivity2) {
            this.splashActivity = splashActivity2;
        }

        @Override
        public void onReady() {
            this.splashActivity.onSplashAdFinished();
        }
    }
}

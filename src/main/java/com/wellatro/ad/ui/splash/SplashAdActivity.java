/*
 * Shows a full-screen splash ad described by a SplashScreenConfig from the launching intent, then
 * finishes with RESULT_OK. onCreate picks a display time from the config, puts a
 * SplashScreenFragment in fragment_container1 and arms a timer. The splash ends when either the
 * timer or the SplashStateHandler's ready listener calls finishSplash. A chosen time of zero, or
 * an IllegalStateException from the fragment transaction, ends it at once. onDestroy clears the
 * messages queued on the state handler.
 */
package com.wellatro.ad.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.wellatro.ad.R;
import com.wellatro.news.ui.BaseActivity;

import unnamed.LogUtils;
import unnamed.SplashAdController;
import unnamed.SplashScreenConfig;
import unnamed.SplashScreenFragment;
import unnamed.SplashStateHandler;

public class SplashAdActivity extends BaseActivity {
    private SplashStateHandler splashView;
    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle bundle) {
        // The no-title feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.ad_guide_layout);
        Intent intent = getIntent();
        SplashScreenConfig sc = (SplashScreenConfig)intent.getSerializableExtra("splashConfig");
        boolean testSplashAd = intent.getBooleanExtra("test",false);
        // Without a config, onCreate returns before any fragment or timer exists, so nothing here
        // finishes the activity.
        if(sc == null){
            return;
        }
        // The delay is in milliseconds. Test launches use the rank as it is, and templates 16 and
        // 36 that carry their URL use the splash duration. Other configs with an avatar URL use
        // the rank only if it is at most 3000, so rank 5000 keeps 3000 and rank 2000 gives 2000.
        // Configs with no avatar URL get 0 and finish at once.
        long delayTime = 3000;
        if(testSplashAd){
            delayTime = sc.getRank();
        }else if (sc.getTemplate() == 16 && !TextUtils.isEmpty(sc.getAvatarUrl())) {
            delayTime = sc.getSplashDuration();
        }else if(sc.getTemplate() == 36
                && !TextUtils.isEmpty(sc.getArticleUrl())){
            delayTime = sc.getSplashDuration();
        } else if (!TextUtils.isEmpty(sc.getAvatarUrl())) {
            if (sc.getRank() <= 3000) {
                delayTime = sc.getRank();
            }
        }else{
            delayTime = 0;
        }
        try{
            if(delayTime > 0){
                //show ad
                splashView = new SplashStateHandler(this);
                splashView.setSessionType(sc.sortOrder);
                splashView.setListener(new SplashAdController.SplashReadyListener() {
                    @Override
                    public void onReady() {
                        finishSplash();
                    }
                });
                SplashScreenFragment fragment = SplashScreenFragment.newInstance(sc,splashView, delayTime);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container1, fragment).commit();
                // Hard deadline: the splash ends after delayTime even if onReady never fires.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishSplash();
                    }
                }, delayTime);
            }else{
                finishSplash();
            }
        }catch (IllegalStateException e) {
            LogUtils.e2("AdvertisementLog", e.getMessage() + "");
            e.printStackTrace();
            finishSplash();
        }

    }



    @Override
    public boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container1);
        if (f instanceof SplashScreenFragment) {
            ((SplashScreenFragment) f).isEnabled();
        }
        super.onBackPressed();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(splashView != null){
            splashView.removeCallbacksAndMessages(null);
        }
    }
    private void finishSplash(){
        setResult(Activity.RESULT_OK);
        finish();
    }



}

/*
 * Hosts an ExploreFragment full screen and passes it the "channelId" extra from the launching
 * intent as a fragment argument. It follows the app's night-mode theme, recreating itself when
 * that setting changes while it is in the background, and slides out to the right when the user
 * goes back.
 */
package com.wellatro.design.ui.search;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.Analytics;
import unnamed.ExploreFragment;

public class ExploreActivity extends HipuBaseAppCompatActivity {

    String channelId = null;
    ExploreFragment exploreFragment = null;
    String position = "left";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed() has finished the activity, so it replaces the exit
        // animation: no enter animation for the screen beneath, and this one slides out to the
        // right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (nightMode) {
            if (HipuApplication.applyTranslucentStatus(this, false)) {
                getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.topbar_bg_nt));
            }
        } else {
            if (HipuApplication.applyTranslucentStatus(this, false)) {
                getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.topbar_bg));
            }
        }
        setContentView(R.layout.explore_layout);

        String channelId = getIntent().getStringExtra("channelId");
        position = getIntent().getStringExtra("position");
        ExploreFragment exploreFragment = new ExploreFragment();
        Bundle args = new Bundle();
        args.putString("channelId", channelId);
        exploreFragment.setArguments(args);

        // On a restore, the fragment manager already re-adds the saved fragment, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, exploreFragment).commit();
        }

        Analytics.trackPage(ExploreActivity.this, "PageExplore");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        // The application-wide setting is compared with the mode this instance was built with.
        // recreate() needs API 11, hence the version check.
        if (HipuApplication.getInstance().nightMode != nightMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            nightMode = !nightMode;
            recreate();
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

}

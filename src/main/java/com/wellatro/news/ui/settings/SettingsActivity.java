/*
 * Hosts the settings screen by placing a SettingsFragment in the content frame and forwarding
 * activity results to it. An optional sourcename extra is passed to the fragment as an argument
 * only when it is non-empty.
 */
package com.wellatro.news.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.SettingsFragment;

/**
 * The settings list main activity.
 */
public class SettingsActivity extends HipuBaseAppCompatActivity {
    SettingsFragment settingsFragment = null;
    String sourceName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "uiSetting";
        pageEnumId = 2;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_setting_wrapper_layout);
        setTitleText(getString(R.string.settings));

        sourceName = getIntent().getStringExtra("sourcename");

        settingsFragment = new SettingsFragment();
        // A missing or empty sourcename leaves the fragment with no arguments bundle at all.
        if (!TextUtils.isEmpty(sourceName)) {
            Bundle bundle = new Bundle();
            bundle.putString("sourcename", sourceName);
            settingsFragment.setArguments(bundle);
        }

        // The commit runs synchronously, so the fragment is attached before onCreate returns, and
        // it does not throw if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, settingsFragment).commitNowAllowingStateLoss();
    }


    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingsFragment != null) {
            // Results with this request code go to the fragment's handleResult; all other codes
            // reach its onActivityResult.
            if (requestCode == 0x80cd) {
                settingsFragment.handleResult(requestCode, resultCode, data);
            } else {
                settingsFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sourceName = null;
    }
}

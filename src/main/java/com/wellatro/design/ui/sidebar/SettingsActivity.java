/*
 * Hosts the settings fragment inside a wrapper layout and forwards activity results to it.
 * onCreate picks the status-bar and background style from night mode, then places a new
 * SettingsFragment in content_frame. onActivityResult sends one request code to the fragment's
 * auth handler and all others to its general handler.
 */
package com.wellatro.design.ui.sidebar;

import android.content.Intent;
import android.os.Bundle;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.SettingsFragment;

public class SettingsActivity extends HipuBaseAppCompatActivity {
  SettingsFragment settingsFragment = null;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // This request code is handed to the fragment's dedicated handler
    if (requestCode == 32973) {
      settingsFragment.onAuthResult(requestCode, resultCode, data);
    } else {
      settingsFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Passing 0 as the enter animation means only the slide-out-right exit animation plays.
    overridePendingTransition(0, R.anim.slide_out_right);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (nightMode) {
      // The decor background is painted only when setTranslucentStatus reports true. Night mode
      // passes false and uses panel_bg_nt; day mode passes true and uses panel_bg.
      if (HipuApplication.setTranslucentStatus(this, false))
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.panel_bg_nt));
    } else {
      if (HipuApplication.setTranslucentStatus(this, true))
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.panel_bg));
    }
    // initTheme runs after the status-bar setup and before the layout is inflated.
    initTheme();

    setContentView(R.layout.sidebar_setting_wrapper_layout);
    settingsFragment = new SettingsFragment();

    // Replacing, rather than adding, leaves exactly the fragment held in settingsFragment in
    // content_frame, which is the instance onActivityResult forwards to.
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment)
                  .commit();
  }
}

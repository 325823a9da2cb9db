/*
 * Runnable that, when run, starts a guide activity named by explicit package and class, then
 * finishes the welcome activity it was built with.
 */
package com.wellatro.news.ui.guide;

import android.content.Intent;

class LaunchGuideTask implements Runnable
{
  final WelcomeActivity welcomeActivity;
  
  LaunchGuideTask(WelcomeActivity welcomeActivity) { this.welcomeActivity = welcomeActivity; }
  
  @Override
  public void run()
  {
    Intent intent = new Intent();
    intent.setClassName("com.wellatro.design", "com.wellatro.news.ui.guide.UserGuideActivity");
    this.welcomeActivity.startActivity(intent);
    this.welcomeActivity.finish();
  }
}

/*
 * A web view page whose closing also ends the app process: finish runs normally, then 300 ms later
 * it notifies MobclickAgent that the process is being killed and calls System.exit(0).
 */
package com.wellatro.news.ui.content;

import android.os.Bundle;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

public class ExHipuWebViewActivity extends HipuWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onKillProcess(ExHipuWebViewActivity.this);
                System.exit(0);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

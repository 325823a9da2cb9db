/*
 * Runs a web-app update check on the IntentService worker thread, one intent at a time, passing
 * the intent's download URL and MD5 extras to the WebAppManager singleton.
 */
package com.wellatro.news.webapp;

import android.app.IntentService;
import android.content.Intent;

import unnamed.WebAppManager;

public class WebAppUpdateService extends IntentService {

    public WebAppUpdateService() {
        super(WebAppUpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras come through as null and are passed on unchanged.
        String downloadUrl = intent.getStringExtra("download_url");
        String md5Code = intent.getStringExtra("md5");
        WebAppManager.getInstance().doUpdateCheck(downloadUrl, md5Code);
    }
}

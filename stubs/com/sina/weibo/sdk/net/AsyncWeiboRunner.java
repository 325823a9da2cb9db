// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner): the Weibo API is not reachable here,
// so every request ends in onWeiboException on the main thread (the app's own failure path).
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, WeiboParameters params, String httpMethod,
            final RequestListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo is not available: " + url));
            }
        });
    }
}

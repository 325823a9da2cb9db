/*
 * Receives Volley failures and forwards a fixed server-error VolleyError to handleError, which
 * does nothing unless a subclass overrides it.
 */
package com.miteto.zhongduomei.videoparsesdk.network;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VolleyErrorListener implements Response.ErrorListener {
    private static final String tag = VolleyErrorListener.class.getSimpleName();
    private WeakReference<Context> contextRef = null;
    /**
     * 处理的handler
     */
    private Handler handler = null;
    /**
     * 消息内容
     */
    private String message = "";

    /**
     * 构造函数
     *
     * @param context
     */
    public VolleyErrorListener(Context context, byte i) {
        this.contextRef = new WeakReference<Context>(context);
        this.handler = null;
    }

    public VolleyErrorListener(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * 重连次数
     */
    private int retryCount = 0;

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMessage = error.getMessage();
        new StringBuilder().append("onErrorResponse() ").append(errorMessage);
        // The incoming error's details are not passed on; subclasses see the same message whatever
        // failed.
        handleError(new VolleyError("Server is exception, Please try again later !"));
    }

    /**
     * Override point for reacting to failures; the default body ignores the error.
     */
    public void handleError(VolleyError error) {
    }
}

/*
 * Keeps one process-wide Volley queue, built lazily from the ParseUrl2 application context, and
 * lets callers enqueue tagged requests and cancel them by tag.
 */
package com.miteto.zhongduomei.videoparsesdk.network;

import android.text.TextUtils;

import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static final String tag = RequestManager.class.getSimpleName();
    private static RequestQueue requestQueue;
    private String currentTag;

    private RequestManager() {
        // ParseUrl2 must already hold a context; otherwise this throws during holder class
        // initialization, which surfaces as ExceptionInInitializerError on first use and
        // NoClassDefFoundError on later uses.
        if (ParseUrl2.getAppContext() == null) {
            throw new NullPointerException(" variable appContext of Context is null at Parse Class, please Applocation oncreate() add ParseUrl.init(Context appContext).");
        }
        requestQueue = Volley.newRequestQueue(ParseUrl2.getAppContext());
    }

    /**
     * 供 RequestManagerHolder 创建单例
     */
    RequestManager(byte marker) {
        this();
    }

    public static RequestManager getInstance() {
        //这里的INSTANCE是线程安全的，因为虚拟机在类装载时候会自动初始化(采用到的是类装载的机制)
        return RequestManagerHolder.INSTANCE;
    }

    /**
     * 取消带有该tag的网络请求
     *
     * @param tag network
     */
    public static void cancelAll(Object tag) {
        // 读取单例以确保请求队列已创建
        RequestManager manager = RequestManagerHolder.INSTANCE;
        // Reading INSTANCE above runs the constructor first, so the queue has been created by this
        // point.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * 添加一个http请求到队列中并设置请求的tag
     *
     * @param request
     * @param tag
     * @param <T>
     */
    public final <T> void addToRequestQueue(Request<T> request, String tag) {
        new StringBuilder().append("addToRequestQueue url = ").append(request.getUrl()).append("; tag = ").append(tag);
        // A null or empty tag falls back to the class simple name, RequestManager, so
        // cancelAll("RequestManager") cancels every request added without a tag.
        currentTag = TextUtils.isEmpty(tag) ? this.tag : tag;
        request.setTag(currentTag);
        requestQueue.add(request);
    }
}

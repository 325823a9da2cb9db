/*
 * Keeps the address of the article page this view opened, so getURL and getHost can fall back to
 * it while the view reports a script as its current page. Scripts run through loadJavascript or
 * loadUrl never change that record. The owner sets a Handler, which receives MSG_CONTENT_SET and
 * MSG_PAGE_FINISHED messages when the page reports its progress. The owner also sets a
 * ReloadUrlListener that may take over refresh. pauseContent and resumeContent keep the WebView's
 * onPause and onResume paired, and release ends the view's use.
 */
package com.wellatro.news.ui.content.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.wellatro.news.ui.content.ObservableWebView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Web view that shows an article's body: it remembers the page it opened, runs the page's
 * scripts and tells its handler when the content is in place.
 */
public class YdContentWebView extends ObservableWebView {

    /** Asked when the page is to be reloaded; true when the listener did the reload itself. */
    public interface ReloadUrlListener {
        boolean onReloadUrl();
    }

    /** Messages sent to the handler. */
    public static final int MSG_CONTENT_SET = 1;
    public static final int MSG_PAGE_FINISHED = 2;

    private ReloadUrlListener reloadUrlListener;
    private Handler handler;
    private String openedUrl;
    private String openedOriginalUrl;
    private boolean paused = false;

    public YdContentWebView(Context context) {
        super(context);
    }

    public YdContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReloadUrlListener(ReloadUrlListener listener) {
        reloadUrlListener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void loadUrl(String url) {
        // scripts run in the page; they do not open it
        if (url != null && !url.startsWith("javascript:")) {
            // Trace: loading A sets both fields to A; loading A again leaves them unchanged;
            // loading B then sets both to B.
            if (openedOriginalUrl == null || !TextUtils.equals(openedUrl, url)) {
                openedOriginalUrl = url;
            }
            openedUrl = url;
        }
        super.loadUrl(url);
    }

    /** Runs a script in the page that is open. */
    public void loadJavascript(String js) {
        // The prefix makes WebView run the text as script. Calling super.loadUrl directly skips
        // the bookkeeping in the override.
        if (!js.startsWith("javascript:")) {
            js = "javascript:" + js;
        }
        super.loadUrl(js);
    }

    /** The page last opened, or null before any. */
    public String getOpenedUrl() {
        return openedUrl;
    }

    /** The first page opened, before the page moved on. */
    public String getOpenedOriginalUrl() {
        return openedOriginalUrl;
    }

    public URL getURL() {
        // a script run in the page is no page of its own (loadUrl above)
        String url = getUrl() != null && !getUrl().startsWith("javascript:") ? getUrl() : openedUrl;
        if (url == null) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Host of the open page, or null. */
    public String getHost() {
        URL url = getURL();
        return url == null ? null : url.getHost();
    }

    public void onContentDataSet() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CONTENT_SET);
        }
    }

    public void onPageFinished() {
        // onPageFinished and onLoadFinished both send MSG_PAGE_FINISHED, so the handler may
        // receive it twice for one page.
        notifyPageFinished();
    }

    public void onLoadFinished() {
        notifyPageFinished();
    }

    public void notifyPageFinished() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_PAGE_FINISHED);
        }
    }

    /** Reloads the page, through the reload listener when it takes it. */
    public void refresh() {
        // When there is no listener, or the listener returns false, the view reloads itself.
        if (reloadUrlListener == null || !reloadUrlListener.onReloadUrl()) {
            reload();
        }
    }

    /** Pauses the page's timers and media while the article is not shown. */
    public void pauseContent() {
        // The flag makes repeated calls no-ops, so onPause and onResume are each called once per
        // pause.
        if (!paused) {
            paused = true;
            onPause();
        }
    }

    public void resumeContent() {
        if (paused) {
            paused = false;
            onResume();
        }
    }

    public void release() {
        // Clearing the handler and listener first means no message or reload request leaves the
        // view once release has begun. After destroy the view must not be used.
        handler = null;
        reloadUrlListener = null;
        stopLoading();
        destroy();
    }
}

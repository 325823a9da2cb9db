/*
 * Overrides onScrollChanged to pass only vertical moves to one registered listener, together with
 * the content height scaled to screen pixels. Scrolls that change only the horizontal position are
 * dropped because t equals oldt.
 */
package com.wellatro.news.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view that tells a listener how far its page has been scrolled down.
 */
public class ObservableWebView extends WebView {

    public interface VerticalScrollListener {
        /** l and t are the new scroll position, newHeight the page's content height in pixels. */
        void onVerticalScroll(int l, int t, int newHeight);
    }

    private VerticalScrollListener verticalScrollListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWebviewVerticalScrollListener(VerticalScrollListener listener) {
        verticalScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (verticalScrollListener != null && t != oldt) {
            // getContentHeight is unscaled, so it is multiplied by the current scale: content 2000
            // high at scale 1.5 is reported as 3000.
            verticalScrollListener.onVerticalScroll(l, t, (int) (getContentHeight() * getScale()));
        }
    }
}

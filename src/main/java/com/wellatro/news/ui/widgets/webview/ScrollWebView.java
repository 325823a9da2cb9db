/*
 * A WebView that sends each one-argument loadUrl request with a fixed Referer header, keeps the
 * last vertical scroll range it computed, and stops measuring itself after a fixed number of
 * measure passes. Once that limit is hit the view keeps its last measured size for the rest of its
 * life, because the counter and flag are per-instance and nothing here resets them.
 */
package com.wellatro.news.ui.widgets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.wellatro.news.R;

import java.util.HashMap;
import java.util.Map;

public class ScrollWebView extends WebView {
    public static String TAG = ScrollWebView.class.getSimpleName();

    /**
     * Static and shared by every instance. Each view built through an attribute constructor sets
     * it from the address_bar_min_height dimension. The context-only constructor leaves whatever
     * value is already there, which is zero if no attribute-built view has been created yet.
     */
    public static int addressBarMinHeight;

    /**
     * Holds -1 until computeVerticalScrollRange first runs. After that it holds the last range the
     * superclass reported.
     */
    private int verticalScrollRange = -1;
    private int measureCount = 0;
    private boolean measureLimitReached = false;


    public ScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addressBarMinHeight = (int) getResources().getDimension(R.dimen.address_bar_min_height);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void loadUrl(String url) {
        // A fresh header map is built on every call. Calls to the two-argument loadUrl go straight
        // to WebView without this header.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://www.referer.example/");

        super.loadUrl(url, extraHeaders);
    }

    @Override
    public int computeVerticalScrollRange() {
        int tmpRange = super.computeVerticalScrollRange();
        verticalScrollRange = tmpRange;

        return tmpRange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After more than 25 measure passes the current size is kept instead of measuring again
        if (!measureLimitReached) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureCount++;

            // The count is incremented before this check, so the flag is set during the 26th real
            // pass and every call from the 27th on takes the else branch.
            if (measureCount > 25) {
                measureLimitReached = true;
            }

            getMeasuredHeight();
        } else {
            // Reports the size stored by the last real pass, since onMeasure must call
            // setMeasuredDimension even when it skips measuring.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}

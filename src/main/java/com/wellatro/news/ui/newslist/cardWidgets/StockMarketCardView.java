/*
 * Shows a realtime stock card as a web page in a WebView and opens a full stock page when the
 * page's script calls back. Construction inflates the layout and sets up the WebView with
 * JavaScript and a bridge object. setItemData then picks a URL from the item's cType, loads it
 * only when it differs from the one last loaded, and sets the top line's visibility. The bridge
 * reads the stockData field set by setItemData, so it acts on whichever item was bound last.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.ScreenUtil;
import unnamed.StockMarketItem;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

public class StockMarketCardView extends LinearLayout {

    StockMarketItem stockData;
    LinearLayout rootView;
    WebView webView = null;
    /**
     * Set only once the WebView is found, so initWebView retries the lookup on each setItemData
     * call until it succeeds.
     */
    boolean initialized = false;
    boolean hideTopLine = true;
    public int sourceType = 30;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StockMarketCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
        initWebView();
    }

    public StockMarketCardView(Context context) {
        this(context, null);
    }

    public StockMarketCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_stock_realtime, this);
    }

    private void initWebView() {
        if (!initialized) {
            webView = (WebView) findViewById(R.id.webview);
            rootView = (LinearLayout) findViewById(R.id.root_view);
            if (webView != null) {
                initialized = true;
                WebSettings ws = webView.getSettings();
                ws.setJavaScriptEnabled(true);
                // Exposes StockPageBridge to page scripts under the name android, which is why
                // JavaScript is enabled just above.
                webView.addJavascriptInterface(new StockPageBridge(), "android");
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    public void setItemData(NewsItem itemData, boolean hideTopLine) {
        this.hideTopLine = hideTopLine;
        initWebView();
        if (webView != null) {
            stockData = (StockMarketItem) itemData;
            if (stockData == null) {
                return;
            }
            String url = null;
            // individualstock loads a bundled asset page chosen by night mode, with the query
            // stockCode=marketCode_id. individualstock2 loads the item's own url and resizes the
            // root. Any other cType leaves url null, and nothing is loaded.
            if ("individualstock".equals(stockData.cType)) {
                url = "file:///android_asset/" + (ThemeManager.getInstance().isNightMode() ? "stock_night.html" : "stock.html");
                url += "?stockCode=" + stockData.marketCode + "_" + stockData.id;
            } else if ("individualstock2".equals(stockData.cType)) {
                url = stockData.url;
                rootView.setPadding(0, 0, 0, 0);
                // Height is heightRatio times the screen width: a ratio of 0.5 on a
                // 1080-pixel-wide screen gives a 540-pixel card. A ratio of 0 keeps the current
                // height.
                if (stockData.heightRatio != 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.height = (int) (stockData.heightRatio * ScreenUtil.getScreenWidth());
                    rootView.setLayoutParams(layoutParams);
                }
            }
            // The last loaded URL is kept as a tag on the WebView, so rebinding the same item
            // skips a reload.
            if (url != null && !url.equals(webView.getTag(R.id.stock_url))) {
                webView.loadUrl(url);
                webView.setTag(R.id.stock_url, url);
            }
        }
        // Uses INVISIBLE rather than GONE, so the hidden line still keeps its space.
        if (!this.hideTopLine) {
            this.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.topLine).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Its methods are called from page JavaScript through the android interface, not from Java
     * code in this view.
     */
    public class StockPageBridge {
        @JavascriptInterface
        public void openStockPage() {
            if (stockData != null && !TextUtils.isEmpty(stockData.url)) {
                Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", stockData.url);
                intent.putExtra("impid", stockData.impId);
                intent.putExtra("logmeta", stockData.logMeta);
                getContext().startActivity(intent);
                // The click is reported only when the WebView's context is a
                // HipuBaseAppCompatActivity, because the page id comes from that activity. The
                // stock page is opened either way.
                if (webView != null) {
                    Context context = webView.getContext();
                    if (context != null && (context instanceof HipuBaseAppCompatActivity)) {
                        int pageid = ((HipuBaseAppCompatActivity) context).getPageEnumid();
                        UserActionReporter.reportItemClick(pageid, sourceType, stockData, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, "");
                    }
                }
            }
        }
    }
}

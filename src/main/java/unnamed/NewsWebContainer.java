/*
 * Holds the web view, its Activity, the current item and the timing fields that NewsWebCard reads
 * and writes. It also keeps every script bridge it exposes to the page. Changing the item resets
 * first-paint time and the dirty flag and then runs each bridge's execute. registerJsInterfaces
 * enables JavaScript and adds the bridges in a fixed order.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.NewsContentView;
import com.wellatro.news.ui.content.web.YdContentWebView;

import java.util.ArrayList;
import java.util.List;

public class NewsWebContainer {
    final Activity activity;
    final String bridgeName;
    final YdContentWebView webView;
    AdView adView;
    private NewsContentView contentView;
    /**
     * Written by NewsWebCard at each load start and read when computing durations.
     */
    public long pageStartTime;
    public long firstPaintTime;
    PageLoadTimer webProfiler;
    NewsItem item;
    /**
     * Holds every bridge passed to addListener, and resetState and dispatchAll walk it in order.
     */
    List<SecureJsBridge> listeners = new ArrayList<SecureJsBridge>(5);
    public boolean dirty  = false;

    public NewsWebContainer(YdContentWebView webView, Activity activity, String bridgeName) {
        this.activity = activity;
        this.bridgeName = bridgeName;
        this.webView = webView;
        if (activity instanceof NewsActivity) {
            webProfiler = ((NewsActivity) activity).getWebProfiler();
        }
    }


    /**
     * Builds a fresh item that holds only these identifiers, then resets as setItem does.
     */
    public void updateItem(String docid, String channelId, String channelName) {
        item = new NewsItem();
        item.docId = docid;
        item.channelName = channelId;
        item.categoryName = channelName;
        resetState();
    }

    public void setItem(NewsItem mItem) {
        this.item = mItem;
        resetState();
    }
    
    
    public void setContentView(NewsContentView contentView) {
    	this.contentView = contentView;
    }
    
    public NewsContentView getContentView() {
    	return this.contentView;
    }

    /**
     * Each bridge's execute runs on every item change, including when the same item is set again.
     */
    private void resetState() {
        firstPaintTime = 0;
        dirty = false;
        for (SecureJsBridge bridge : listeners) {
            bridge.execute();
        }
    }

    /**
     * Each call adds three more bridges to the list, so it should run once per web view.
     */
    @SuppressLint("JavascriptInterface")
    public void registerJsInterfaces() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(addListener(new JsBridge(this)) , "container");
        webView.addJavascriptInterface(addListener(new NewsJsInterface(this)), "android");
        webView.addJavascriptInterface(addListener(new WebJsBridge(this)), "wellatro");
    }

    /**
     * Returns the same bridge so registration can wrap the addJavascriptInterface argument.
     */
    public SecureJsBridge addListener(SecureJsBridge bridge) {
        listeners.add(bridge);
        return bridge;
    }

    public void setWebViewInterface(AdView item) {
        this.adView = item;
    }


    /**
     * Uses |= rather than ||, so every bridge is asked even after one returns true.
     */
    public boolean dispatchAll() {
        boolean result = false;
        for (SecureJsBridge bridge : listeners) {
            result |= bridge.isPrivileged();
        }
        return result;
    }

    public YdContentWebView getWebView() {
        return webView;
    }

}

/*
 * Shows one news item in a hybrid web view and keeps the view's progress bar, theme and font in
 * step with the app. For a plain article (media type 0) it opens a shared hybrid page and pushes a
 * hand-built JSON string into page script. Every other item loads its own URL, or cached HTML when
 * some is stored for that document id. The constructor must run first, because setupWebView
 * creates the script container and message handler that every later call uses. bind() loads an
 * item only when it differs from the one already shown, and a click reloads the page with the
 * cache bypassed.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.NewsContentView;
import com.wellatro.news.ui.content.web.YdContentWebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewsWebCard implements View.OnClickListener, ImageWebViewClient.PageCallback {
   public NewsItem item;

   public NewsContentView contentView;

   public YdContentWebView webView;
   WeakReference<NewsActivity> activityRef;
    public static final String LOG_TAG = NewsWebCard.class.getSimpleName();
    public static boolean DEBUG_LOG = LogUtils.isLoggable("WebView", 2);
    /**
     * Built with this card as its PageCallback, so it calls back into onPageLoaded and onLoadError
     * below.
     */
    private ImageWebViewClient webViewClient = new ImageWebViewClient(this);
    private ProgressBar progressBar;
    /**
     * Stays 0 until onPageLoaded runs, and getLoadTiming reads 0 as "not finished yet".
     */
    private long loadDuration;
    private ListenerHandler handler;
    private NewsWebContainer jsContainer;
    public int viewType = 0x70;

    /**
     * Set on every bind, even when the item is unchanged and nothing is reloaded.
     */
    String  extraInfo = null;

    String pendingUrl = null;
    /**
     * Rebuilt from scratch on each plain-article load, and the append helpers below write into
     * whichever builder is current.
     */
    StringBuilder contentBuilder = null;
    String contentJson = null;

    /**
     * Message 0 runs the page's i_article function. Errors from the web view are dropped.
     */
    private ListenerHandler.MessageListener messageCallback = new ListenerHandler.MessageListener() {
        @Override
        public void onMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        if (webView != null)
                            webView.loadUrl("javascript:i_article();void(0)");
                    }
                    catch (Exception e) {
                        // ignore;
                    }
                    break;
            }
        }
    };

    /**
     * The chrome client drives the progress bar and watches the console for the failure string
     * that applyNightMode writes.
     */
    private WebChromeClient chromeClient = new LoggingWebChromeClient(LOG_TAG) {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                if (newProgress == 0 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // fake 10% prg
                if (newProgress > 10) {
                    // The bar never shows less than 10: progress 5 shows 10, and progress 40 shows
                    // 40.
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setProgress(10);
                }
                if (DEBUG_LOG) {
                    LogUtils.v(LOG_TAG, "progress = " + newProgress);
                }

                // At 100 the bar fades out, and animationListener hides it once the fade ends.
                if (newProgress == 100) {
                    Animation hide = AnimationUtils.loadAnimation(webView.getContext(), R.anim.addressbar_fade_out);
                    hide.setAnimationListener(animationListener);
                    progressBar.startAnimation(hide);
                }
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The page only logs this exact text when its night-mode function is missing. The text
            // must stay identical to the one passed in applyNightMode.
            if (consoleMessage != null
                    && ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())
                    && ("Uncaught TypeError: window.wellatro.HB_setNightMode is not a function").equals(consoleMessage.message())) {
                // The flag keeps reloads to one per applyNightMode call. The reload goes through
                // buildArticleUrl, which carries the current night-mode flag in the URL.
                if (nightModePending) {
                    contentView.scrollTo(0, 0);
                    loadArticleUrl();
                    nightModePending = false;
                }
            }

            return super.onConsoleMessage(consoleMessage);
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Setting GONE here, rather than when the fade starts, lets the animation finish
            // playing.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * True when a plain article has no content and its title is empty or starts with the fixed
     * prefix checked in loadContent.
     */
    boolean jsLoadPending = false;
    int waitLimit = 30;
    int pollCount = 0;
    /**
     * Cleared when plain-article metadata is sent without content, and set again by onPageLoaded
     * or when content arrives with the item.
     */
    private boolean jsLoadFinished = true;

    /**
     * A null item or one equal to the current item (by isSameItem) only refreshes the container's
     * item. In either case the page is not reloaded.
     */
    public void bind(NewsActivity activity, NewsItem mItem, String param) {
        if (DEBUG_LOG) {
            LogUtils.v(LOG_TAG, "onBind called");
        }
        this.extraInfo = param;

        if (mItem == null || isSameItem(this.item, mItem)) {
            // do nothing
        }
        else {
        	if (DEBUG_LOG)
                LogUtils.v(LOG_TAG, "onBind called. Update webView");
        	
            this.item = mItem;
            webViewClient.setActivity(activity);
            activityRef = new WeakReference<NewsActivity>(activity);
            loadItem(item);

            // restore the default cache mode after a no-cache reload.
            WebSettings settings = webView.getSettings();
            // onClick switches to LOAD_NO_CACHE for one reload; showing a different item puts the
            // default mode back.
            if (settings != null && settings.getCacheMode() == WebSettings.LOAD_NO_CACHE) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }

        // update jsContainer item realtime.
        jsContainer.setItem(mItem);
    }

    /**
     * Whether both items show the same page.
     */
    private boolean isSameItem(NewsItem oldItem, NewsItem newItem) {
        // The checks run in order: same reference, one side null, same docId, then type fields,
        // then content or URL.
        if (oldItem == newItem) {
            return true;
        }
        if (oldItem == null || newItem == null) {
            return false;
        }

        // A matching docId counts as the same page, even when other fields differ.
        if(TextUtils.equals(oldItem.docId , newItem.docId)) {
            return true;
        }

        if(oldItem.mediaType != newItem.mediaType
                || oldItem.type != newItem.type)
            return false;

        // Plain articles are compared by their content string. For any other type, two null URLs
        // count as equal.
        if (isPlainArticle(oldItem)) {
            if (!(oldItem instanceof ArticleItem2) || !(newItem instanceof ArticleItem2)) {
                return false;
            }

            ArticleItem2 oldArticle = (ArticleItem2) oldItem;
            ArticleItem2 newArticle = (ArticleItem2) newItem;
            return TextUtils.equals(oldArticle.content, newArticle.content);
        } else {
            if (oldItem.url == null) {
                return newItem.url == null;
            } else {
                return oldItem.url.equals(newItem.url);
            }
        }
    }

    /**
     * The web view and content view must be non-null, since setupWebView dereferences them at
     * once.
     */
    public NewsWebCard(YdContentWebView webView,NewsContentView contentView) {
    	
        if (DEBUG_LOG)
            LogUtils.v(LOG_TAG, "Create a new WebViewCard.");
        
        this.webView = webView;
        this.contentView = contentView;
        setupWebView(webView,contentView);
        // A reload request from the web view rebuilds the page through loadContent, and returning
        // true reports it as handled.
        this.webView.setReloadUrlListener(new YdContentWebView.ReloadUrlListener() {
            @Override
            public boolean onReloadUrl() {
            	loadContent();
                return true;
            }
        });
    }

    /**
     * The web view's context is cast to Activity, so this card only works in a view created from
     * an Activity.
     */
    private void setupWebView(YdContentWebView webView,NewsContentView contentView) {
        WebSettings settings = webView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setLightTouchEnabled(false);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The handler delivers messages to messageCallback, which runs script on this web view.
        handler = new ListenerHandler(webView.getContext(), messageCallback);
        webView.setWebViewClient(webViewClient);
        // The container registers the script bridges, so JavaScript must be enabled there before
        // any page loads.
        jsContainer = new NewsWebContainer(webView, (Activity) webView.getContext(), "content");
        jsContainer.setContentView(contentView);
        jsContainer.registerJsInterfaces();
        webView.setWebChromeClient(chromeClient);

        // The background is chosen once from the theme when the card is built. A theme change
        // later does not update it.
        if (ThemeManager.getInstance().isNightMode()) {
        	 webView.setBackgroundColor(webView.getResources().getColor(R.color.panel_bg_nt));
        }
        else {
        	webView.setBackgroundColor(webView.getResources().getColor(com.wellatro.news.R.color.panel_bg));
        }
        
    }

    @Override
    public void onPageLoaded() {
        jsLoadFinished = true;
        // The duration counts from the last pageStartTime, which loadContent resets before and
        // after it injects the content data.
        loadDuration = System.currentTimeMillis() - jsContainer.pageStartTime;
        LogUtils.v(LOG_TAG, "Page loaded finished." + loadDuration + "ms");
        // Only a page of the local web-app copy that the manager no longer uses is replaced.
        if (item != null && item.mediaType != 0 && !WebAppManager.getInstance().getUpdateListener().handlePageFinished(jsContainer)) {
            loadDefaultUrl();
        }
        webView.onPageFinished();
    }

    /**
     * Any exception from the update listener is printed and the current page stays. An empty
     * fallback URL also leaves the page unchanged.
     */
    void loadDefaultUrl() {
        if (webView != null) {
            try {
                String url = WebAppManager.getInstance().getUpdateListener().getFallbackUrl();
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadError(int errorCode, String description, String failingUrl) {
        LogUtils.e2(LOG_TAG, "Page load error.");
        if (webView != null) {
            // The page script is told the numeric error code, and the call is skipped if the page
            // has not defined its global object.
            webView.loadUrl("javascript:window.wellatro && window.wellatro.HB_loadArticleFail(" + errorCode + ");void(0);");
        }
    }

    private void loadItem(NewsItem item) {
        LogUtils.i(LOG_TAG, "*** media type: " + item.mediaType);

        // The page info is passed before loadContent, so the web view client already knows the
        // document when requests start.
        webViewClient.setPageInfo(item.docId, item.url);
        // This tests the field, which bind has just set to the same item as the parameter.
        if (this.item instanceof NewsItem2) {
            NewsItem2 mItem = (NewsItem2) this.item;
            webViewClient.setImageCacheEnabled(mItem.imageCacheEnabled);
        }

        loadContent();
    }

    /**
     * Callers must not pass null, because mediaType is read directly.
     */
    public boolean isPlainArticle(NewsItem item) {
        return(item.mediaType == 0);
    }

    /**
     * Night mode is applied through the page script. If the page has no such function, the script
     * logs a fixed error that chromeClient turns into a full reload.
     */
    public void applyNightMode() {
        // apply the night mode through the page script, reported back on failure
        String js = String.format(
                "javascript:if(window.wellatro && window.wellatro.HB_setNightMode){window.wellatro.HB_setNightMode(%1$s);}else{console.error(\"%2$s\");};void(0);",
                ThemeManager.getInstance().isNightMode(), "Uncaught TypeError: window.wellatro.HB_setNightMode is not a function");

        webView.loadUrl(js);
        // Set after the script is queued. The flag stays true until chromeClient sees the matching
        // console error.
        nightModePending = true;
    }

    private boolean nightModePending = false;
    /**
     * Does nothing without an item. The timing fields are reset first so getLoadTiming measures
     * this load.
     */
    private void loadContent() {
        if (item == null) {
            return ;
        }

        loadDuration = 0;
        jsContainer.firstPaintTime = 0;
        jsContainer.pageStartTime = System.currentTimeMillis();
        // plain articles are rendered by the hybrid page from JSON data
        if (isPlainArticle(item)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // The hybrid page is only opened when it is not already the page that was opened, so
            // switching between plain articles reuses it.
            if(!"http://m.news.example/hybrid/main/article".equals(webView.getOpenedOriginalUrl()))
                webView.loadUrl("http://m.news.example/hybrid/main/article");

            ArticleItem2 article = (ArticleItem2) item;
            if (DEBUG_LOG) {
                LogUtils.v("***", "update news content called.");
                LogUtils.v("***", "new content null?" + TextUtils.isEmpty(article.content));
                LogUtils.v("****", "news content:" + article.content);
            }

            LogUtils.v("**", "---first time");
            // The JSON is built by string concatenation, and every append helper ends its entry
            // with a comma so the next key can follow.
            contentBuilder = new StringBuilder();
            contentBuilder.append("{");
            contentBuilder.append("\"type\":\"android\",");
            contentBuilder.append("\"more_comment\":true,");
            String content = article.content;

            // Called with useSetting false, so only the app's download-images setting decides the
            // flag.
            appendNoImageFlag(false, false);
            appendNetType();
            appendFontStyle();

            // av4 is 1 above API level 13 (HONEYCOMB_MR2) and 0 otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                contentBuilder.append("\"av4\":" + 1 + ",");
            else
                contentBuilder.append("\"av4\":" + 0 + ",");

            contentBuilder.append("\"img_server\":\"i3.go2yd.com\",");

            int sWidth, sHeight;
            sWidth = (int) (ScreenUtil.getScreenWidth() / ScreenUtil.getDensity());
            // Sizes are in dp. For example, 1080x1920 at density 3 gives width 360 and height 640
            // - 48 - 45 = 547.
            sHeight = (int)(ScreenUtil.getScreenHeight() / ScreenUtil.getDensity()) - 48 - 90 / 2;
            contentBuilder.append("\"screen_width\":" + sWidth + ",");
            contentBuilder.append("\"screen_height\":" + sHeight + ",");
            contentBuilder.append("\"width_pixel\":" + ScreenUtil.getScreenWidth() + ",");

            // With no content, only metadata is sent, and the page is expected to fetch the body
            // itself.
            if (TextUtils.isEmpty(article.content)) {
                waitLimit = 30;
                // An empty title, or one starting with the fixed prefix, marks the load as
                // pending. In that case no document entry is appended.
                jsLoadPending = TextUtils.isEmpty(article.title);
                if (!jsLoadPending) {
                    if (article.title.startsWith("一点")) {
                        jsLoadPending = true;
                    }
                }

                if (!jsLoadPending) {
                    jsLoadPending = false;
                    jsLoadFinished = false;
                    try {
                        // The metadata goes through JSONObject so that titles and sources are
                        // escaped. A JSONException leaves out the document entry.
                        JSONObject document = new JSONObject();
                        document.put("docid", article.docId);
                        document.put("title", article.title);
                        document.put("source", article.source);
                        // The item's date is followed by a space and the current time string.
                        document.put("date", article.date + " " + TimeFormatter.getTimeString());
                        document.put("is_up", article.isUp);
                        document.put("up", article.upCount);
                        document.put("is_down", article.isDown);
                        document.put("down", article.downCount);
                        contentBuilder.append("\"document\":");
                        contentBuilder.append(document.toString());
                        jsLoadFinished = false;

                    } catch (JSONException e) {
                        //
                    }
                } else {
                    jsLoadPending = true;
                }

                if (DEBUG_LOG) {
                    LogUtils.v(LOG_TAG, "** content empty, js load not finished");
                }
            } else {
                if(DEBUG_LOG) {
                    LogUtils.v(LOG_TAG, "** content not empty, js load finish set to true");
                }
                jsLoadPending = false;
                // Content is already here, so the load counts as finished without waiting for
                // onPageLoaded.
                jsLoadFinished = true;

                contentBuilder.append("\"document\":");
                // Vote fields are written first so the content's own fields can follow in the same
                // object.
                String json = "{\"is_up\":" + article.isUp + ",\"up\":" + article.upCount
                        + ",\"is_down\":" + article.isDown + ",\"down\":" + article.downCount
                        + ",";
                if (content != null) {
                    // Dropping the content's first character removes its opening brace, so its
                    // fields join this object. For example, {"title":"x"} gives
                    // {"is_up":...,"down":N,"title":"x"}.
                    json += content.substring(1);
                }
                contentBuilder.append(json);
            }
            contentBuilder.append("}");
            contentJson = contentBuilder.toString();
            LogUtils.v(LOG_TAG, "** call webview to load content");
            try {
                // Both scripts check that the page has its global object before calling into it.
                // Night mode is re-sent because the hybrid page is reused across articles.
                if (!TextUtils.isEmpty(contentJson)) {
                    String js = "javascript:window.wellatro && window.wellatro.HB_SetContentData && window.wellatro"
                            + ".HB_SetContentData(" + contentJson + ")" + ";void(0);";
                    webView.loadJavascript(js);

                    // always reset night mode in hybrid load mode.
                    js = "javascript:window.wellatro && window.wellatro.HB_setNightMode(" + ThemeManager.getInstance().isNightMode() + ");void(0);";
                    webView.loadJavascript(js);

                    // pageStartTime is reset after the data is injected, so onPageLoaded measures
                    // from here.
                    jsContainer.pageStartTime = System.currentTimeMillis();
                    jsContainer.webView.onContentDataSet();
                } else {
                    webView.loadUrl("about:blank");
                }
            }
            catch (Exception e) {
                //
            }

            LogUtils.v(LOG_TAG, "** after call webview load content");

        } else {
            // The view is blanked first so the previous article does not stay visible while the
            // new URL loads.
            try {
                webView.loadUrl("about:blank");
            }
            catch (Exception e) {
                // ignore.
            }
            // The progress bar is shown only for media types 1 and 2. Plain articles hide it
            // instead.
            loadArticleUrl();
            showProgressIfNeeded();
        }

    }

    /**
     * Only the useSetting branch takes imageCacheEnabled into account.
     */
    private void appendNoImageFlag(boolean useSetting, boolean imageCacheEnabled) {
        if (useSetting) {
            if (imageCacheEnabled || HipuApplication.getInstance().shouldDownloadImage()) {
                contentBuilder.append("\"no_image\":" + "false" + ",");
            } else {
                contentBuilder.append("\"no_image\":" + "true" + ",");
            }
        } else {
            if (!HipuApplication.getInstance().shouldDownloadImage()) {
                contentBuilder.append("\"no_image\":" + "true" + ",");
            } else {
                contentBuilder.append("\"no_image\":" + "false" + ",");
            }
        }
    }

    /**
     * The cached network name is used. When it is null, the "net" key is left out.
     */
    private void appendNetType() {
        if (NetworkUtils.getCachedNetworkName() != null) {
            contentBuilder.append("\"net\":\"" + NetworkUtils.getCachedNetworkName() + "\",");
        }
    }

    private void appendFontStyle() {
        int resId = HipuApplication.getInstance().getFontSize();
        contentBuilder.append("\"style\":\"f-");
        // The style is the font size plus 1, with " night" added in night mode. For example, font
        // size 2 at night gives "f-3 night".
        contentBuilder.append(resId + 1);
        if (ThemeManager.getInstance().isNightMode())
            contentBuilder.append(" night");
        contentBuilder.append("\",");
    }


    /**
     * Items with no URL are skipped. This method is also the reload path for the night-mode
     * fallback in chromeClient.
     */
    private void loadArticleUrl() {
        if (item == null || TextUtils.isEmpty(item.url)) {
            return ;
        }

        String pageUrl = buildArticleUrl();

        if (DEBUG_LOG)
            LogUtils.v(LOG_TAG, "*** url=" + pageUrl);

        // Stored HTML for the document is used instead of a network load when it is present.
        String html = DocStore.getWebContent(item.docId);
        if (TextUtils.isEmpty(html)) {
            webView.loadUrl(pageUrl);
        } else {
            String ref = "http://yidianzixun.com/n/" + item.docId + "/?=android";
            // item.url becomes the base URL, so relative links resolve against it, while ref is
            // used as the history URL.
            webView.loadDataWithBaseURL(item.url, html, "text/html", null, ref);
            if (DEBUG_LOG)
                LogUtils.e2(LOG_TAG, "hit web prefetch cache");
        }
    }

    /**
     * The caller must have set item, since mediaType is read without a null check.
     */
    private void showProgressIfNeeded() {
        if (progressBar != null) {
            if (item.mediaType == 1 || item.mediaType == 2) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only item type 8 or media type 4 add a query string. Every other flag goes after '#', so it
     * stays in the fragment, which the browser does not send to the server but page script can
     * read.
     */
    private String buildArticleUrl() {
        String pageUrl = item.url;

        // pass the session id for these item types
        if (item.type == 8 || item.mediaType == 4) {
            String cookie = GlobalDataCache.getInstance().getCookie();

            if (cookie != null) {
                // Only the value is sent: a cookie of JSESSIONID=abc becomes ?sid=abc.
                if (cookie.startsWith("JSESSIONID=")) {
                    cookie = cookie.substring("JSESSIONID=".length());
                }
                pageUrl += "?sid=" + cookie;
            }
        }

        // font size
        pageUrl += "#wellatro_fs=" + (HipuApplication.getInstance().getFontSize() + 1);

        // night mode
        if (ThemeManager.getInstance().isNightMode()) {
            pageUrl = pageUrl + "&wellatro_night=1";
        }

        // no image
        if (!HipuApplication.getInstance().shouldDownloadImage()) {
            pageUrl = pageUrl + "&wellatro_noimg=true";
        }

        // wifi
        String net = NetworkUtils.getNetworkName();
        // The live network name is used here, unlike the cached name used for plain articles.
        if (net!=null && net.equals("wifi")) {
            pageUrl = pageUrl + "&wellatro_wifi=true";
        } else {
            pageUrl = pageUrl + "&wellatro_wifi=false";
        }

        if (item.type == 7) {
            if (DocStore.hasTopicVote(item.docId)) {
                pageUrl = pageUrl + "&wellatro_voted=true";
            }

            // Type 7 items get a timestamp so each load's URL differs.
            pageUrl = pageUrl + "&t=" + System.currentTimeMillis();
        }

        if (item instanceof NewsItem2) {
            NewsItem2 news = (NewsItem2)item;
            if (news.layoutType == 3) {
                int height;
                // The screen height is taken in scaled units. A result below 1 falls back to 540.
                height = (int) (ScreenUtil.getScreenHeight() / ScreenUtil.getDensityScale());
                if (height < 1) {
                    height = 540;
                }

                // The height sent is reduced by 105. For example, 640 becomes 535.
                pageUrl += "&wellatro_height=" + (height - 60 - 45);
            }
        }
        return pageUrl;
    }

    /**
     * item must be non-null. Plain articles receive only the size class, while other pages receive
     * size and night mode together through i_style.
     */
    public void updateFontSize() {
        String style = "f-" + (HipuApplication.getInstance().getFontSize() + 1);
        LogUtils.v(LOG_TAG, "update font size:" + style);
        if (isPlainArticle(item)) {
            webView.loadUrl("javascript:window.wellatro && window.wellatro.HB_setFontSize('" + style + "');void(0);");
        } else {
            String hash = style;
            if(ThemeManager.getInstance().isNightMode())
                hash += " night";
            webView.loadUrl("javascript:i_style('" + hash + "');void(0)");
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Offline, the page is left as it is and only a toast is shown.
        if(NetworkUtils.isConnected()) {
            LogUtils.v(LOG_TAG, "Clear cache and reload web page.");
            // clear cache and current state.
            webView.clearCache(true);
            // The cache mode stays LOAD_NO_CACHE until bind shows a different item.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            loadContent();
            ReportTracker.reportEventPair(webView.getContext(), "WebViewFailed", "click", "true");
            ContentValues values = new ContentValues();
            values.put("click", "true");
            UserActionReporter.reportValues(3041, values);
        } else {
            ToastUtils.showToast("没有网络连接", false);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public LoadTiming getLoadTiming() {
        // While loadDuration is 0, both times are measured up to now from the last pageStartTime.
        // firstPaintTime is only replaced when it is 0.
        long duration = loadDuration != 0 ? loadDuration : (System.currentTimeMillis() - jsContainer.pageStartTime);
        long firstIdle = jsContainer.firstPaintTime != 0 ? jsContainer.firstPaintTime : (System.currentTimeMillis() - jsContainer.pageStartTime);
        // finished is true only after onPageLoaded has recorded a non-zero duration.
        return new LoadTiming(loadDuration != 0, duration, firstIdle);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Exceptions from refresh are swallowed.
     */
    public void refreshWebView() {
        if (this.webView != null) {
            try {
                this.webView.refresh();
            } catch (Exception e) {

            }
        }
    }

    /**
     * An immutable snapshot returned by getLoadTiming. loadTime and idleTime are in milliseconds.
     */
    public static class LoadTiming {
        public final boolean finished;
        public final long loadTime;
        public final long idleTime;

        public LoadTiming(boolean finished, long loadTime, long idleTime) {
            this.finished = finished;
            this.loadTime = loadTime;
            this.idleTime = idleTime;
        }
    }
}

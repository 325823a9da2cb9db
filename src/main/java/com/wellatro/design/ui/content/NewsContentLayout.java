/*
 * Hosts a WebView with a ListView laid out beneath it and shows one news item either by filling an
 * HTML template with a JSON parameter object or by loading the article's own URL.
 * setWebAndListView must run first, because initWebView sizes the list and configures the web
 * view; setNewsData then stores the item, picks the mode and calls loadContent, whose append
 * helpers all write into the shared paramsBuilder. In URL mode, touch interception scrolls the
 * whole layout so the list is pulled up once the web view reaches its bottom. Per-document scroll
 * offsets are kept in GlobalDataCache.readPositions, keyed by docId hash code.
 */
package com.wellatro.design.ui.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.NetworkUtil;
import unnamed.DateUtil;
import unnamed.AppFlags;
import unnamed.GlobalDataCache;
import unnamed.NewsData;
import unnamed.CacheEntry;
import unnamed.Analytics;
import unnamed.ContentListAdapter;
import unnamed.ContentWebViewClient;
import unnamed.ContentChromeClient;
import unnamed.ActivityAttachTask;
import unnamed.ScrollToBottomTask;
import unnamed.LoadHtmlTask;
import unnamed.ContainerJsBridge;
import unnamed.AndroidJsBridge;
import unnamed.ScrollListener;

public class NewsContentLayout extends LinearLayout{
    private static final String TAG = NewsContentLayout.class.getSimpleName();

    public NewsContentLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public NewsContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewsContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    /**
     * Obtained lazily on the first intercepted event in URL mode and fed every event after that.
     */
    protected VelocityTracker velocityTracker;
    /**
     * Zero means no special mode; when it is 1, interception returns true at once, and it is reset
     * to 0 on up or cancel.
     */
    protected int touchMode = 0;
    protected float lastX, lastY;
    protected int activePointerId = -1;

    /**
     * Fallback only: every constructor replaces it with the device's scaled touch slop.
     */
    protected int touchSlop = 20;

    int lastScrollY = 0;

    /**
     * contentHeight is recomputed from the web view's content height times its scale on each
     * intercepted move while the list is visible; 1280 is only its starting value.
     */
    int initialHeight = 1280;
    int contentHeight = 1280;

    /**
     * Volatile so that a write on the UI thread is visible to a reader on any other thread.
     */
    public volatile long lastTouchTime = 0;

    public NewsActivity activity = null;
    public NewsData news = null;
    String channelId = null;
    String referrer = null;
    String extraInfo = null;

    StringBuilder paramsBuilder = null;
    String htmlTemplate = null;
    String html = null;
    /**
     * Together with news.downloadMode 2, this selects HTML mode in setNewsData.
     */
    boolean allowOffline = false;

    public boolean nightMode = false;
    /**
     * Set in loadContent when content is empty and the title is empty or starts with the fixed
     * prefix; no document object is then appended.
     */
    boolean skipDoc = false;
    int maxWaitSeconds = 30;

    public int savedScrollY = 0;
    public LinkedList historyItems = null;
    public LinkedList pendingItems = null;
    public LinkedList staleItems = null;
    public int offsetA = 0;
    public int offsetB = 0;
    public int offsetC = 0;
    public int offsetD = 0;

    /**
     * True renders the template with inlined data; false loads news.url directly and, in
     * interception, hands drags between web view and list.
     */
    private boolean htmlMode = true;

    public WebView webView = null;
    private ListView listView = null;
    private ScrollListener scrollListener;
    private boolean isDragging = false;// indicates whether user is dragging

    public BaseAdapter listAdapter = new ContentListAdapter(this);
    /**
     * Cleared when the page must fetch the document itself (empty content) and set when the
     * content is inlined; also writable through setDocumentLoaded.
     */
    private boolean documentLoaded = true;
    private boolean scrollRestored = false;


    /**
     * Reports reaching the bottom on finger lift: the listener fires when less than 640 dp of
     * scaled content remains below the visible top.
     */
    private void handleTouchUp(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && webView != null) {
            int height = webView.getHeight(); // webview height
            float d = HipuApplication.getInstance().getDisplayMetrics().density;
            int contentHeight = (int) (webView.getContentHeight() * webView.getScale()); // 网页正文高度
            // Example: density 2, view height 1000, content 3000, scrollY 1800 gives 3000 - 1800 =
            // 1200, which is at most 1000 + 1280, so onScrollToBottom is called.
            if (height > 0 && contentHeight > 0 && (contentHeight - webView.getScrollY()) <= height + 640 * d) {
                if (scrollListener != null) scrollListener.onScrollToBottom();
            }
        }
    }

    /**
     * These static methods expose private state and methods to code outside the class; each takes
     * the layout as its first argument, and the setters return the value they stored.
     */
    public static void callNotifyUrl(NewsContentLayout layout, String url) {
        layout.notifyUrl(url);
    }

    public static void callOpenSlideView(NewsContentLayout layout, String url, int index) {
        layout.openSlideView(url, index);
    }

    public static void callLoadHtmlOnUi(NewsContentLayout layout, String docId, String html) {
        layout.loadHtmlOnUi(docId, html);
    }

    public static boolean isDragging(NewsContentLayout layout) {
        return layout.isDragging;
    }

    public static boolean setDocumentLoaded(NewsContentLayout layout, boolean loaded) {
        layout.documentLoaded = loaded;
        return loaded;
    }

    public static void callSaveScrollY(NewsContentLayout layout, String docid, int scrollY) {
        layout.saveScrollY(docid, scrollY);
    }

    public static boolean isHtmlMode(NewsContentLayout layout) {
        return layout.htmlMode;
    }

    public static boolean callMatchesAllowedUrl(NewsContentLayout layout, String url) {
        return layout.matchesAllowedUrl(url);
    }

    public static boolean setScrollRestored(NewsContentLayout layout, boolean restored) {
        layout.scrollRestored = restored;
        return restored;
    }

    public static ListView getListView(NewsContentLayout layout) {
        return layout.listView;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void callRestoreScroll(NewsContentLayout layout) {
        layout.restoreScroll();
    }

    /**
     * Posts ActivityAttachTask with a 200 ms delay; the activity field itself is set in
     * setNewsData.
     */
    public void attachActivity(NewsActivity activity) {
        postDelayed(new ActivityAttachTask(this), 200);

    }

    private void notifyUrl(String url) {
    }

    public void loadBlankPage() {
        webView.loadUrl("about:blank");
    }

    /**
     * Starts SlideViewActivity with the url, the news item and the image index, first refilling
     * the image list from the cached JSON when it looks incomplete.
     */
    private void openSlideView(String url, int index) {

        if (news != null) {
            // Reparses when there are no images, or when contentType is 3 and fewer than six
            // images are held; a JSONException leaves the old list in place.
            if (news.images == null || news.images.size() < 1 || (news.contentType == 3 && news.images.size() < 6)) {
                // 图片列表为空，或图集图片不全时，从缓存的json重新解析
                try {
                    String json = news.content;
                    // The two prefixes differ at their eighth character, so the order of these
                    // checks makes no difference to which one is stripped.
                    if (json.startsWith("[OFFLINE_IMAGE]")) {
                        json = json.substring("[OFFLINE_IMAGE]".length());
                    } else if (json.startsWith("[OFFLINE]")) {
                        json = json.substring("[OFFLINE]".length());
                    }
                    NewsData c = NewsData.fromJson(new JSONObject(json));
                    news.images = c.images;
                } catch (JSONException e) {
                }
            }

        }

        Intent intent = new Intent(activity, SlideViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("news", news);
        intent.putExtra("index", index);

        // A fresh UUID is registered with the application and passed along with the intent;
        // openRelatedChannel does the same.
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(uuid);
        intent.putExtra("uuid", uuid);

        activity.startActivity(intent);

    }

    /**
     * In HTML mode this builds a JSON object of page parameters and loads the filled template;
     * otherwise it loads the article URL. The isInit argument is not read.
     */
    private void loadContent(boolean isInit) {
        if (news == null) {
            return;
        }
        if (!htmlMode) {
            loadUrlMode();
        } else {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }

            // Every append helper ends its field with a comma, so the document field, which has
            // none, has to be the last one written before the closing brace.
            paramsBuilder = new StringBuilder();
            paramsBuilder.append("{");
            paramsBuilder.append("\"type\":\"android\",");
            paramsBuilder.append("\"more_comment\":true,");

            String offlineJson = news.content;
            if (offlineJson != null) {
                // A "[OFFLINE]" prefix shows images only on wifi; "[OFFLINE_IMAGE]" always shows
                // them; unprefixed or null content follows the global image setting.
                if (offlineJson.startsWith("[OFFLINE]")) {
                    offlineJson = news.content.substring("[OFFLINE]".length());
                    appendNoImage(true, false);
                } else if (offlineJson.startsWith("[OFFLINE_IMAGE]")) {
                    offlineJson = news.content.substring("[OFFLINE_IMAGE]".length());
                    appendNoImage(true, true);
                } else {
                    appendNoImage(false, false);
                }
            } else {
                appendNoImage(false, false);
            }

            appendNet();

            appendStyle();

            appendWeibo();

            // 1 on API levels above 13, otherwise 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                paramsBuilder.append("\"av4\":1,");
            } else {
                paramsBuilder.append("\"av4\":0,");
            }

            paramsBuilder.append("\"img_server\":\"i3.images.example\",");

            // pixels to dp
            DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
            // Pixels are converted to dp; for example 1080 px at density 3.0 gives screen_width
            // 360.
            int screen_width = (int) (metrics.widthPixels / metrics.density);
            int screen_height = (int) (metrics.heightPixels / metrics.density);
            paramsBuilder.append("\"screen_width\":" + screen_width + ",");
            paramsBuilder.append("\"screen_height\":" + screen_height + ",");
            paramsBuilder.append("\"width_pixel\":" + metrics.widthPixels + ",");

            // With no inlined content, only a stub document (id, title, source, date plus current
            // time) is passed, and documentLoaded is cleared.
            if (TextUtils.isEmpty(news.content)) {
                maxWaitSeconds = 30;
                skipDoc = TextUtils.isEmpty(news.title);
                if (!skipDoc && news.title.startsWith("示例")) {
                    skipDoc = true;
                }
                if (!skipDoc) {
                    skipDoc = false;
                    documentLoaded = false;
                    try {
                        JSONObject doc = new JSONObject();
                        doc.put("docid", news.docId);
                        doc.put("title", news.title);
                        doc.put("source", news.source);
                        doc.put("date", news.date + " " + DateUtil.getCurrentTime());
                        paramsBuilder.append("\"document\":");
                        paramsBuilder.append(doc.toString());
                        documentLoaded = false;
                    } catch (JSONException e) {
                    }
                }
            } else {
                // Inlined content, with any offline prefix already stripped, becomes the document
                // value; text that fails to parse yields null.
                skipDoc = false;
                documentLoaded = true;
                paramsBuilder.append("\"document\":");
                try {
                    paramsBuilder.append(toJsonText(offlineJson));
                } catch (JSONException e) {
                    paramsBuilder.append("null");
                }

            }
            // The object is closed here whichever branch ran.
            paramsBuilder.append("}");

            // html
            if (htmlTemplate != null) {
                // Every "######" in the template becomes the parameter JSON; the bridges are
                // re-added before loading, and nothing is loaded while no template has been set.
                html = htmlTemplate.replace("######", paramsBuilder.toString());
                setBridgesEnabled(true);
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Writes the no_image flag: offline content is decided by network type or by the image-prefix
     * flag, online content by NetworkUtil.isImageEnabled.
     */
    private void appendNoImage(boolean isOffline, boolean isRichParagraph) {
        if (isOffline) {
            if (isRichParagraph || TextUtils.equals("wifi", NetworkUtil.getNetworkType(getContext()))) { // if in wifi
                paramsBuilder.append("\"no_image\":false,");
            } else {// 3g/gprs, do not show image
                paramsBuilder.append("\"no_image\":true,");
            }

        } else { // online
            if (!NetworkUtil.isImageEnabled()) {
                paramsBuilder.append("\"no_image\":true,");
            } else {
                paramsBuilder.append("\"no_image\":false,");
            }
        }
    }

    /**
     * Linear search of the cached read positions for the first entry whose docIdHash equals
     * docid.hashCode(); returns 0 when the list or docid is null or nothing matches.
     */
    private int getSavedScrollY(String docid) {
        int scrollY = 0;
        LinkedList<CacheEntry> items = GlobalDataCache.getInstance().readPositions;
        if (items == null || docid == null) {
            return scrollY;
        }
        for (CacheEntry entry : items) {
            if (entry.docIdHash == docid.hashCode()) {
                scrollY = (int) entry.scrollY;
                break;
            }
        }
        return scrollY;
    }

    /**
     * Only updates an existing entry and never adds one; docid must be non-null whenever the list
     * exists, because its hashCode is taken.
     */
    private void saveScrollY(String docid, int scrollY) {

        LinkedList<CacheEntry> items = GlobalDataCache.getInstance().readPositions;
        if (items == null) {
            return;
        }
        for (CacheEntry entry : items) {
            if (entry.docIdHash == docid.hashCode()) {
                entry.scrollY = scrollY;
                break;
            }
        }
    }

    /**
     * Stores the item and its context, then picks the mode: HTML when downloadMode is 0, or when
     * it is 2 and offline use is allowed. listView must already be set.
     */
    public void setNewsData(String template, NewsData news, String channelId, String referrer,
                            NewsActivity newsActivity, boolean isInit, boolean allowOffline) {
        this.news = news;
        activity = newsActivity;
        this.channelId = channelId;
        this.referrer = referrer;
        this.allowOffline = allowOffline;
        htmlTemplate = template;

        if (news == null) {
            return;
        }
        // && binds tighter than ||, so allowOffline only qualifies the downloadMode 2 case.
        if (news.downloadMode == 0 || news.downloadMode == 2
                && allowOffline) {
            htmlMode = true;
            listView.setVisibility(View.GONE);
        } else {
            htmlMode = false;
        }

        // The adapter is cleared before every load so that no rows from the previous item stay in
        // the list.
        listView.setAdapter(null);
        loadContent(isInit);

        if (!htmlMode) {
            hideListView();
        }
    }

    /**
     * Hands the id and HTML to LoadHtmlTask on the activity's UI thread, so activity must already
     * be set.
     */
    private void loadHtmlOnUi(final String docId, final String html) {
        activity.runOnUiThread(new LoadHtmlTask(this, docId, html));
    }

    /**
     * String.matches needs the pattern to match the whole URL; a null URL or an empty pattern list
     * yields false.
     */
    private boolean matchesAllowedUrl(String url) {
        // match against the allowed url patterns
        if (url == null) {
            return false;
        } else {
            for (String re : AppFlags.allowedUrlPatterns) {
                if (url.matches(re)) return true;
            }
        }
        return false;
    }


    /**
     * Sizes the list to the screen height minus 70 scaled dp and configures the web view's
     * storage, JavaScript, clients, bridges, cache mode and background for the current night
     * setting.
     */
    private void initWebView() {
        nightMode = HipuApplication.getInstance().nightMode;
        DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
        // Example: 1920 px high at scaledDensity 3 gives 1920 - 210 = 1710.
        int h = (int) (metrics.heightPixels - 70 * metrics.scaledDensity);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = h;
        listView.setLayoutParams(layoutParams);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLightTouchEnabled(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ContentWebViewClient(this));
        // Pages reach these bridge objects under the names "container" and "android";
        // setBridgesEnabled adds and removes them under the same names.
        webView.addJavascriptInterface(new ContainerJsBridge(this, null),
                "container");
        webView.addJavascriptInterface(new AndroidJsBridge(this, null), "android");
        webView.setWebChromeClient(new ContentChromeClient(this));

        // Cached resources are used when present, even if stale, and the network only otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (nightMode) webView.setBackgroundColor(Color.rgb(38, 38, 43));
         else webView.setBackgroundColor(Color.rgb(0xf1, 0xf1, 0xf1));

    }

    private void appendNet() {
        if (HipuApplication.getInstance().networkType != null) {
            paramsBuilder.append("\"net\":\"" + HipuApplication.getInstance().networkType + "\",");
        }
    }

    /**
     * Example: fontSize 2 in night mode appends "style":"f-3 night", and updateStyle builds the
     * same class string.
     */
    private void appendStyle() {
        int fontSize = HipuApplication.getInstance().fontSize;
        paramsBuilder.append("\"style\":\"f-");
        paramsBuilder.append(fontSize + 1);
        if (nightMode) {
            paramsBuilder.append(" night");
        }
        paramsBuilder.append("\",");
    }

    /**
     * Adds related_weibo_users only when the value is non-empty and parses as JSON; on a parse
     * error the field is left out entirely.
     */
    private void appendWeibo() {
        if (news != null && !TextUtils.isEmpty(news.relatedWeiboUsers)) {
            String users;
            try {
                users = toJsonText(news.relatedWeiboUsers);
            } catch (JSONException e) {
                return;
            }
            paramsBuilder.append("\"related_weibo_users\":");
            paramsBuilder.append(users);
            paramsBuilder.append(",");
        }
    }

    /**
     * Parses one JSON value and writes it back as JSON text: strings are re-quoted, objects and
     * arrays serialized, and anything else (numbers, booleans, JSONObject.NULL) turned into text
     * with String.valueOf.
     */
    private static String toJsonText(String raw) throws JSONException {
        Object value = new JSONTokener(raw).nextValue();
        String text;
        if (value instanceof String) {
            text = JSONObject.quote((String) value);
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            text = value.toString();
        } else {
            text = String.valueOf(value);
        }
        return text.replace("<", "\\u003c");
    }

    /**
     * On API 16 and above, loads the saved offset for the current docId and, when it is at least
     * 1, posts ScrollToBottomTask to the web view so that it runs after the work already queued
     * there.
     */
    private void restoreScroll() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && news != null) {
            savedScrollY = getSavedScrollY(news.docId);
            if (savedScrollY >= 1) {
                webView.post(new ScrollToBottomTask(this));
            }
        }

    }

    /**
     * Example: fontSize 1, night mode, images off and not on wifi gives
     * url#wellatro_fs=2&wellatro_night=1&wellatro_noimg=true&wellatro_wifi=false.
     */
    private void loadUrlMode() {
        String url = news.url + "#wellatro_fs=" + (HipuApplication.getInstance().fontSize + 1);
        if (nightMode) {
            url += "&wellatro_night=1";
        }
        if (!NetworkUtil.isImageEnabled()) {
            url += "&wellatro_noimg=true";
        }
        final String currentNetwork = NetworkUtil.getNetworkType(getContext());
        if (currentNetwork != null && currentNetwork.equals("wifi")) {
            url += "&wellatro_wifi=true";
        } else {
            url += "&wellatro_wifi=false";
        }
        setBridgesEnabled(false);
        webView.loadUrl(url);

    }

    /**
     * HTML mode adds the bridges; URL mode removes them, which needs removeJavascriptInterface
     * from API 11, so below that this call does nothing.
     */
    private void setBridgesEnabled(boolean enabled) {
        if (enabled) {
            webView.addJavascriptInterface(new ContainerJsBridge(this, null), "container");
            webView.addJavascriptInterface(new AndroidJsBridge(this, null), "android");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("container");
            webView.removeJavascriptInterface("android");
        }
    }

    private void hideListView() {
        listView.setVisibility(View.GONE);
    }

    /**
     * Loads a blank page whenever the view leaves the window and, for downloadMode 2 items, first
     * clears the web view cache including disk files.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.news != null) {
            if (this.news.downloadMode == 2) {
                webView.clearCache(true);
            }
        }
        webView.loadUrl("about:blank");

    }

    /**
     * In HTML mode this only checks for the bottom and defers to LinearLayout; in URL mode it
     * tracks drags and scrolls this layout itself to hand movement between the web view and the
     * list below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent emv) {

        boolean interceptEventFlag = true;

        if (htmlMode) {
            handleTouchUp(emv);
            interceptEventFlag = super.onInterceptTouchEvent(emv);
            return interceptEventFlag;
        } else {
            // The base touch handling runs first and supplies the default for whether the event
            // was consumed.
            boolean doTouchEventFlag = super.onTouchEvent(emv);
            final int action = emv.getAction();

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(emv);

            // Returns true with no further handling while touchMode is 1.
            if (touchMode == 1) {
                return interceptEventFlag;
            }

            switch (action) {
                case (int) MotionEvent.ACTION_DOWN:

                    final float initialX = emv.getX();
                    final float inititalY = emv.getY();
                    lastX = initialX;
                    lastY = inititalY;

                    lastScrollY = webView.getScrollY();
                    break;
                case (int) MotionEvent.ACTION_MOVE: {
                    isDragging = true;

                    // With activePointerId still -1, the index is negative, so the primary
                    // pointer's Y is used.
                    final int activePointerIndex = emv.findPointerIndex(activePointerId);

                    float y;
                    if (activePointerIndex >= 0) {
                        emv.getX(activePointerIndex);
                        y = emv.getY(activePointerIndex);
                    } else {
                        emv.getX();
                        y = emv.getY();
                    }

                    // move the list below the webview while it is shown
                    if (webView != null && listView != null
                            && listView.getVisibility() == View.VISIBLE) {

                        // listY is how far this layout is scrolled; the list is partly revealed
                        // when listY is between 0 and the web view height, and fully revealed at
                        // that height.
                        int listY = getScrollY();
                        int webviewY = webView.getScrollY();
                        int webviewH = webView.getMeasuredHeight();
                        contentHeight = (int) (webView.getContentHeight() * webView.getScale());
                        int bottom = contentHeight - webviewH;

                        int dy = (int) (lastY - y);

                        // While partly revealed, the drag moves the layout, clamped to the two
                        // ends; for example web view height 1000 and listY 400 clamp dy 700 to 600
                        // and dy -500 to -400.
                        if (listY > 0 && listY < webviewH) {
                            if (dy > 0) {
                                int y2 = webviewH - listY;
                                // scroll down
                                if (dy > y2) {
                                    dy = y2;
                                }
                            } else {
                                int dy2 = -listY;
                                if (dy < dy2) {
                                    dy = dy2;
                                }
                            }
                            scrollBy(0, dy);
                            doTouchEventFlag = true;

                        } else {

                            // Otherwise the layout only scrolls up when the web view is at its
                            // bottom, the finger moves up and the list is not fully revealed; any
                            // other case leaves the event to the web view.
                            if (webviewY < bottom || dy <= 0 || listY >= webviewH) {
                                doTouchEventFlag = false;

                            } else {
                                int y2 = webviewH - listY;

                                if (dy > y2) {
                                    dy = y2;
                                }
                                scrollBy(0, dy);
                                doTouchEventFlag = true;
                            }

                            // A downward drag with the list's first row fully in view scrolls the
                            // layout back toward the web view, stopping at listY 0.
                            if (dy < 0 && listView.getFirstVisiblePosition() < 1 && listY > 0) {
                                View childView = listView.getChildAt(0);

                                if (childView == null || childView.getTop() >= 0) {
                                    // scroll up
                                    int dy2 = -listY;
                                    if (dy < dy2) {
                                        dy = dy2;
                                    }
                                    scrollBy(0, dy);
                                }

                            }
                        }
                    }

                    // Each move stamps lastTouchTime and keeps Y so that the next dy is measured
                    // from this event.
                    lastTouchTime = System.currentTimeMillis();

                    lastY = y;
                    break;
                }

                case (int) MotionEvent.ACTION_UP:
                case (int) MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    touchMode = 0;
                    break;
                case (int) MotionEvent.ACTION_POINTER_UP:
                    lastScrollY = webView.getScrollY();
                    break;

                default:
                    break;
            }

            // Interception needs both a nonzero touchMode and a consumed event, so with touchMode
            // 0 the result is always false.
            interceptEventFlag = touchMode != 0 && doTouchEventFlag;

            return interceptEventFlag;
        }

    }

    /**
     * Keeps isDragging and lastTouchTime up to date for events that reach this layout, then
     * returns the base result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case (int) MotionEvent.ACTION_UP:
                isDragging = false;
                break;
            case (int) MotionEvent.ACTION_MOVE:
                isDragging = true;
                lastTouchTime = System.currentTimeMillis();
                break;
            default:
                break;

        }

        return (super.onTouchEvent(event));
    }

    /**
     * Calls the page's i_style function with the font and night class, restyling it without a
     * reload.
     */
    public void updateStyle() {
        int fontSize = HipuApplication.getInstance().fontSize;
        StringBuilder sb = new StringBuilder();
        sb.append("f-");
        sb.append(fontSize + 1);
        if (nightMode) {
            sb.append(" night");
        }
        webView.loadUrl("javascript:i_style('" + sb.toString() + "');void(0)");
    }

    /**
     * Stores the web view's current offset for the current docId; news must be non-null.
     */
    public void saveScrollPosition() {
        int scrollY = webView.getScrollY();
        saveScrollY(news.docId, scrollY);
    }

    /**
     * An empty referer opens a keyword list (source_type 3) tied to this document; otherwise the
     * referer is opened as a channel named by keywords. Each case logs its own click event, and
     * both log docRelateChannel.
     */
    public void openRelatedChannel(String referer, String keywords) {
        int type = 0;
        if (TextUtils.isEmpty(referer)) {
            type = 3;
        }

        Intent intent = new Intent(activity, ContentListActivity.class);
        intent.putExtra("source_type", type);
        if (type == 3) {
            intent.putExtra("keywords", keywords);
            intent.putExtra("doc_channelid", channelId);
            intent.putExtra("doc_docid", news.docId);
        } else {
            intent.putExtra("channelid", referer);
            intent.putExtra("channelname", keywords);
        }

        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(uuid);
        intent.putExtra("uuid", uuid);

        activity.startActivity(intent);

        if (type == 3) {
            Analytics.logKeywordClick(activity, keywords, news.docId, channelId, "newsContentView");
        } else {
            Analytics.logChannelClick(activity, news.channelTag, null, "top", "newsContentView");
        }

        Analytics.logEvent("docRelateChannel");

    }

    public void setOnWebViewScrollToListener(ScrollListener l) {
        scrollListener = l;
    }

    /**
     * Must be called before setNewsData or any web view use, since initWebView reads both views
     * and the other methods reach webView and listView directly.
     */
    public void setWebAndListView(WebView wv, ListView lv) {
        webView = wv;
        listView = lv;
        initWebView();
    }

}

/*
 * Hosts a YdContentWebView inside a content fragment. onCreateView configures the view, and the
 * view client routes navigations to a new web activity, an external app or a bundled offline page.
 * The chrome client handles file uploads, progress and geolocation prompts. Page state such as
 * loadedUrl, initialLoad, pageLoaded and firstLoadedUrl is written by onPageFinished and read by
 * back navigation, ad landing reports and the night-mode reload. A loading overlay is added to the
 * activity's decor view by showLoadingOverlay and removed by hideLoadingOverlay, which delayed
 * handler posts and page completion trigger. Results reach the page through injected javascript:
 * urls, and visible time collected between onResume and onPause is reported in onDestroyView.
 */
package com.wellatro.news.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.Animate.WebLoadingAnimate;
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.content.YdWebViewActivity;
import com.wellatro.news.ui.content.web.YdContentWebView;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.stock.StockThirdPartyInfoActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.news.ui.widgets.dialog.SimpleLoadingDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdActionHelper;
import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.NewsItem;
import unnamed.FlaggedKeyValueEvent;
import unnamed.KeyEnabledEvent;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.ContentFragment;
import unnamed.BgMaskController;
import unnamed.NewsWebContainer;
import unnamed.ListStatusCallback;
import unnamed.VideoCard;
import unnamed.SharePopup;
import unnamed.ToastUtils;
import unnamed.DownloadUtils;
import unnamed.LogUtils;
import unnamed.LoggingWebChromeClient;
import unnamed.WebAppManager;
import unnamed.ThemeManager;
import unnamed.BroadcastHelper;
import unnamed.AdView;

public class YdWebViewFragment extends ContentFragment implements ListStatusCallback {
    private static final String TAG = YdWebViewFragment.class.getSimpleName();
    private ProgressBar progressBar;
    private ProgressBar defaultProgressBar;
    private String channelId;
    private String loadedUrl;
    private View rootView;
    /**
     * Starts empty rather than null. onCreateView replaces it only with a non-empty "actionSrc"
     * argument, and onDestroyView compares it with "WebGallery" to decide whether to send the
     * gallery report.
     */
    private String actionSrc = "";
    /**
     * Written into the gallery report script as a bare number.
     */
    private int reportPosition;
    private SimpleLoadingDialog loadingDialog;
    /**
     * Can be set before or after the view exists: onCreateView hands the current value to the new
     * bridge, and setNewsItem forwards later values once the bridge exists.
     */
    private NewsItem item = null;
    /**
     * Ad card. When it is non-null, downloads become apk downloads through AdActionHelper, landing
     * pages are reported, back navigation stops at loadedUrl, a history script is injected and the
     * fallback url is skipped. setAdFeatureEnabled(false) clears it.
     */
    AdView document = null;
    long docId;
    /**
     * Url of the first finished page, written once under the firstPageLoaded guard.
     */
    String firstLoadedUrl;
    String pageUrl;
    String sourceType;
    String docIdText;
    String docTitle;
    String docChannel;
    String referrer;
    /**
     * Each onPause adds the span since the last onResume, so visibleDuration holds total visible
     * milliseconds. Example: resumed at 10000, paused at 14500, resumed at 20000, paused at 21000
     * gives 4500 + 1000 = 5500 ms. onDestroyView sends 5 seconds for a video item and 5500
     * otherwise.
     */
    private long resumeTime = 0L;
    private long visibleDuration = 0L;
    /**
     * True until the first onPageFinished. While it is true, http(s) links stay in this WebView
     * whatever the host activity is, except under StockThirdPartyInfoActivity.
     */
    private boolean initialLoad = true;
    /**
     * Urls already prompted by promptAppOpen. Kept for the fragment's lifetime and cleared in
     * onDestroy.
     */
    private Set<String> handledUrls = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_yd_web_view, container,
                false);
        // progressBar may already be set by setProgressBar before the view exists. In that case
        // the layout's own bar stays hidden and the external bar keeps receiving progress.
        defaultProgressBar = findProgressBar(rootView);
        if (progressBar == null) {
            progressBar = defaultProgressBar;
            defaultProgressBar.setVisibility(View.VISIBLE);
        } else {
            defaultProgressBar.setVisibility(View.GONE);
        }

        webView = (YdContentWebView) rootView
                .findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Gates getWebView; onDestroyView sets it to false while the view itself lives until
        // onDestroy.
        webViewAlive = true;
        // Both clients are attached before any loadUrl below, so the first navigation already goes
        // through viewClient and chromeClient.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        // The bridge gets actionSrc as it stands here, which is the value from setActionSrc or the
        // empty default; the "actionSrc" argument read further down only updates the field.
        jsBridge = new NewsWebContainer(webView, getActivity(),actionSrc);
        jsBridge.registerJsInterfaces();
        jsBridge.setItem(item);

        WebSettings settings = webView.getSettings();
        // Location requests from pages then reach chromeClient's
        // onGeolocationPermissionsShowPrompt, which asks the user per origin.
        webView.getSettings().setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // A scale of 1 combined with overview mode and a wide viewport opens pages zoomed out to
        // fit the screen width.
        webView.setInitialScale(1);
        webView.setDownloadListener(downloadListener);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // These two file-url setters exist from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http subresources; the setter exists
            // from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The two posts count from view creation. After 1 s the overlay is hidden only if a page
        // has finished, because hideLoadingOverlay(false) needs pageLoaded. After 3 s it is hidden
        // whether or not loading is done.
        uiHandler = new Handler();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayShowing) {
                    hideLoadingOverlay(true);
                }
            }
        }, 3000);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingOverlay(false);
            }
        }, 1000);

        // The user agent is replaced entirely, not appended to. setSourceType must be called
        // before onCreateView for this to apply.
        if (sourceType != null
                && TextUtils.equals("stock", sourceType)) {
            settings.setUserAgentString("ydzxApp");
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // setAllowContentAccess exists from API 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            settings.setAllowContentAccess(false);
        // Reads the arguments "url", "channelid", "toolbar_height", "from_news_feeds" and
        // "actionSrc".
        if (getArguments() != null) {
            pageUrl = getArguments().getString("url");
            channelId = getArguments().getString("channelid");
            toolbarHeight = getArguments().getInt("toolbar_height");
            fromNewsFeeds = getArguments().getBoolean("from_news_feeds", false);
            String actionSrc = getArguments().getString("actionSrc");
            if (!TextUtils.isEmpty(pageUrl)) {
                // On API 19 and lower (legacyWebView) the first load is deferred until
                // onLoadMoreRequested runs, which setVisibleState triggers.
                if (!legacyWebView) {
                    loadUrl(pageUrl);
                }
            }
            if (!TextUtils.isEmpty(actionSrc)) {
                this.actionSrc = actionSrc;
            }
        }
        // Uses the group given to setGroup before this point together with toolbarHeight from the
        // arguments. A later setGroup updates the animation directly.
        loadingAnimate = new WebLoadingAnimate(getContext(), group, toolbarHeight);
        // requestOverlay only takes effect when called before onCreateView, because this is the
        // only place that reads overlayRequested.
        if (overlayRequested) {
            showLoadingOverlay();
        }
        return rootView;
    }

    private ProgressBar findProgressBar(View view) {
        return (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * Sets the progress bar for reporting loading progress by the current page.
     */
    public void setProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            this.progressBar = defaultProgressBar;
            if (defaultProgressBar != null) {
                defaultProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            this.progressBar = progressBar;
            if (defaultProgressBar != null) {
                defaultProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setActionSrc(String actionSrc) {
        this.actionSrc = actionSrc;
    }

    public void setReportPosition(int position) {
        this.reportPosition = position;
    }

    /**
     * Used in the gallery report script and in the video click report of onDestroyView.
     */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    private YdContentWebView webView;
    private boolean webViewAlive;
    /**
     * Handles page-triggered downloads in three ways. They are ignored while downloadSuspended is
     * set after a navigation was handed to a new activity. They are skipped when the url has an
     * AppScheme scheme and an installed app handles it. Otherwise they go to startDownload.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength) {

            // The flag is set in shouldOverrideUrlLoading and cleared by a 3000 ms handler post.
            if (downloadSuspended) {
                LogUtils.v(TAG, "Disable download for 3000 seconds because of switching to other app.");
                return;
            }

            if (LogUtils.getLevel() == Log.VERBOSE) {
                LogUtils.v(TAG, "url = " + url + ", userAgent = " + userAgent + ", contentDisposition =, mimeType = " + contentDisposition + ", contentLength = " + contentLength);
            }
            // Neither a download nor an app launch happens in this case; the listener just
            // returns.
            if (AppScheme.isKnownScheme(url) && hasAppToHandle(url)) {
                return;
            }
            startDownload(url, mimeType);
        }
    };

    @Override
    public void onPause() {
        // The script pauses every audio element. audioPausedByPage is set whenever the view
        // exists, so the next onResume always runs the resume script.
        if (webView != null) {
            // 暂停播放正在播放的音频
            webView.loadUrl("javascript:Array.prototype.map.call(document.getElementsByTagName('audio'), function(v){if(v){v.pause();}});void(0);");
            audioPausedByPage = true;

            // WebView.onPause is public from API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
                webView.onPause();
            }
        }

        super.onPause();
        // Runs after super.onPause, closing the visible span opened by the last onResume.
        visibleDuration += System.currentTimeMillis() - resumeTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            if (audioPausedByPage) {
                // 恢复播放刚才正在播放的音频
                webView.loadUrl("javascript:Array.prototype.map.call(document.getElementsByTagName('audio'), function(v){if(v.paused){v.play();}});void(0);");
                audioPausedByPage = false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        }
        // Marks the start of a visible span that the next onPause adds to visibleDuration.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        //图集浏览器美图上报。
        if ("WebGallery".equals(actionSrc)) {
            // Builds a call to container._reportPictureViewEvent with the count the page's
            // HB_PictureGalleryViewedNum returns, then channel, referrer, title, doc id, position,
            // "WebGallery" and visible milliseconds. A field that was never set is written as the
            // text null.
            StringBuilder sbRevert = new StringBuilder();
            sbRevert.append("javascript:container._reportPictureViewEvent(window.wellatro.HB_PictureGalleryViewedNum(),'");
            sbRevert.append(docChannel).append("','");
            sbRevert.append(referrer).append("','");
            sbRevert.append(docTitle).append("','");
            sbRevert.append(docIdText).append("',");
            sbRevert.append(reportPosition).append(",'");
            sbRevert.append("WebGallery").append("',");
            sbRevert.append(visibleDuration).append(");void(0);");
            // Goes through loadUrl, so preloadListener is also told about this script url.
            loadUrl(sbRevert.toString());
        }

        // From here getWebView returns null, even though the view is released only in onDestroy.
        webViewAlive = false;
        super.onDestroyView();
        // Close reports are sent only when CommonBusinessModule reports that it cannot run.
        if (!CommonBusinessModule.getInstance().canRun()) {
            ActionReporter report = new ActionReporter(null);
            if (null != item) {
                // VideoCard items send a doc click with visible time in seconds. Other items and a
                // missing item send a close report of type "externalDoc" with milliseconds.
                if (item instanceof VideoCard) {
                    report.reportDocClick(item.id, item.impId, referrer, docTitle, visibleDuration / 1000, docChannel);
                } else {
                    report.reportCloseWebView(docIdText, "externalDoc", docTitle, visibleDuration, docChannel);
                }
            } else {
                report.reportCloseWebView(docIdText, "externalDoc", docTitle, visibleDuration, docChannel);
            }
            report.send();

            // The host activity must implement PageEnumIdProvider; otherwise this cast throws
            // ClassCastException.
            int pageId = ((PageEnumIdProvider) getActivity()).getPageEnumid();
            ContentValues cv = new ContentValues();
            cv.put("timeElapsed", String.valueOf(visibleDuration / 1000));

            ReportTracker.clickDoc(getActivity(), "externalDoc");
        }


    }

    @Override
    public void onDestroy() {
        // Clears the prompt history and marks the host activity's result as RESULT_OK. The view is
        // then released and nulled, so every public method that checks webView becomes a no-op.
        handledUrls.clear();
        getActivity().setResult(Activity.RESULT_OK);
        if (webView != null) {
            webView.release();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Unloads the current page and releases resources.
     */

    public void unloadPage() {
        // Always loads about:blank first. freeMemory is reached only when an ad card is set and
        // its getPlaySound() returns 1. Any exception in those steps returns early, and failures
        // of freeMemory are ignored.
        if (webView != null) {
            try {
                webView.loadUrl("about:blank");
                if (document == null) {
                    return;
                }
                if (document.getPlaySound() != 1) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                webView.freeMemory();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every load through this method, including pageUrl and injected scripts, first notifies
     * preloadListener, even when the view is already gone. Link navigations inside the page bypass
     * this method.
     */
    public void loadUrl(String pageUrl) {
        if (preloadListener != null) {
            preloadListener.onPagePreload(pageUrl);
        }
        if (this.webView != null) {
            this.webView.loadUrl(pageUrl);
        }
    }

    /**
     * Check if it can navigate back.
     */

    public boolean canGoBack() {
        // With an ad card, back is refused until loadedUrl is recorded, and again whenever the
        // view shows loadedUrl. Example: landing page A is loadedUrl and the user opens B; at B
        // back is allowed and returns to A, and at A it is refused so the host handles back.
        // Without a card only the WebView history decides.
        boolean allowBack = true;
        if (document != null) {
            if (TextUtils.isEmpty(loadedUrl)) {
                allowBack = false;
            } else if (this.webView != null
                    && TextUtils.equals(loadedUrl, this.webView.getUrl())) {
                allowBack = false;
            }
        }
        boolean canGoBack = webView != null && webView.canGoBack();
        return canGoBack && allowBack;
    }

    /**
     * Reloads the current page.
     */

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Navigates backward.
     */
    public void goBack() {
        // Goes through this.canGoBack, so the ad landing rule applies; goForward consults only the
        // WebView.
        if (webView != null && canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Navigate forward.
     */

    public void goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }


    /**
     * Check if it can navigate forward.
     */

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    /**
     * Gets the web view.
     */

    public WebView getWebView() {
        // Returns null once onDestroyView has run, even though the view is released later.
        return webViewAlive ? webView : null;
    }

    /**
     * Request code for the file chooser below API 21. The API 21+ chooser uses 100, and
     * onActivityResult picks its branch by SDK version first.
     */
    private static final int FILECHOOSER_RESULTCODE = 997;

    /**
     * Single-uri callback used below API 21. It must receive exactly one onReceiveValue and is
     * then cleared.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Array callback used from API 21. It is answered once per chooser and then cleared;
     * onShowFileChooser answers a leftover one with null.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * File chosen by createCameraIntent each time a chooser opens. It is used when the result
     * arrives with no intent, which is how a camera writing to EXTRA_OUTPUT returns.
     */
    private String cameraPhotoPath;

    private boolean downloadSuspended = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // From API 21, request 100 with a waiting callback works as follows: OK with an intent is
        // parsed by parseResult, OK without one gives the camera file, and a cancel gives null.
        // The answer is always delivered so the page can open a chooser again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100 && fileChooserCallback != null) {
                Uri[] result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                    } else if (cameraPhotoPath != null) {
                        result = new Uri[]{Uri.parse("file://" + cameraPhotoPath)};
                    }
                }
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE && fileCallback != null) {
                Uri intentUri = null;
                // Below API 21 the uri comes from the intent data. If there is no intent at all
                // and the result is OK, an existing camera file is used and announced to the media
                // scanner so it appears in the gallery.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    intentUri = intent.getData();
                }
                if (intentUri == null && intent == null && resultCode == Activity.RESULT_OK) {
                    if (cameraPhotoPath != null) {
                        File photoFile = new File(cameraPhotoPath);
                        if (photoFile.exists()) {
                            intentUri = Uri.fromFile(photoFile);
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intentUri));
                        }
                    }
                }
                // resolveUploadUri turns content uris into file uris; a null uri passes through as
                // null.
                Uri result = resolveUploadUri(getActivity(), intentUri);
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    private Uri resolveUploadUri(Activity activity, Uri intentUri) {
        Uri result = null;
        if (intentUri != null) {
            if (!intentUri.toString().startsWith("content://")) {
                result = intentUri;
            } else {
                // content:// 转换为文件路径
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(intentUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int column = cursor.getColumnIndex(filePathColumn[0]);
                    if (column != -1 && cursor.moveToFirst()) {
                        try {
                            result = Uri.parse("file://" + cursor.getString(column));
                        } catch (Exception e) {
                        }
                    }
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * The openFileChooser overloads serve WebViews below API 21. Each stores the callback and
     * starts a chooser with the picker as EXTRA_INTENT and camera capture as an extra entry. The
     * two-argument form accepts any type, the others images only, and acceptType is not used.
     */
    private WebChromeClient chromeClient = new LoggingWebChromeClient(TAG) {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent cameraIntent = createCameraIntent();

            Intent chooserIntent = createChooserIntent(cameraIntent);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            Intent cameraIntent = createCameraIntent();

            Intent chooserIntent = createChooserIntent(cameraIntent);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent cameraIntent = createCameraIntent();

            Intent chooserIntent = createChooserIntent(cameraIntent);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        // The caller must add EXTRA_INTENT as the main picker; the intents passed here appear
        // alongside it in the chooser.
        private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE,
                    getString(R.string.select_operation));
            return chooser;
        }

        // Also sets cameraPhotoPath to a new timestamped file in DCIM/browser-photos and creates
        // the folder. For example, 123456 ms gives .../browser-photos/123456.jpg. The camera
        // writes there and onActivityResult reads the same field, so only the latest chooser's
        // file counts.
        private Intent createCameraIntent() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                    File.separator + "browser-photos");
            cameraDataDir.mkdirs();
            cameraPhotoPath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
            return takePictureIntent;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still waiting from an earlier chooser is answered with null before being
            // replaced, so that page is not left waiting.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;

            Intent cameraIntent = createCameraIntent();
            Intent intent = createChooserIntent(cameraIntent);
            intent.putExtra(Intent.EXTRA_INTENT, fileChooserParams.createIntent());
            // If no activity can show the chooser, the callback is dropped, a toast is shown and
            // false is returned, which means this client will not invoke the callback.
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                fileChooserCallback = null;
                Toast.makeText(getActivity(), getString(R.string.select_operation_failed), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100, and the bar hides at 99 or 100. onPageStarted shows it
            // again for the next page.
            progressBar.setProgress(newProgress);
            if (newProgress > 98) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Without a live activity the origin is denied. The dialog answers with retain set to
            // false, so the origin is asked again the next time it requests location.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            new SimpleDialog.SimpleDialogBuilder()
                    .setLeftText("取消")
                    .setRightText("确定")
                    .setMessage(String.format("是否允许%s获取您的位置？", origin))
                    .setListener(new SimpleDialog.SimpleDialogListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                            callback.invoke(origin, false, false);
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            callback.invoke(origin, true, false);
                            dialog.dismiss();
                        }
                    })
                    .build(activity)
                    .show();
        }
    };


    /**
     * Set by the first onPageFinished and never reset. hideLoadingOverlay(false) removes the
     * overlay only once it is true.
     */
    private boolean pageLoaded = false;

    private WebViewClient viewClient = new NBSWebViewClient() {
        private boolean pageFinished = false;
        // True while WebView timers are paused for an app-open prompt. Whichever path ends the
        // prompt resumes them and clears the flag.
        private boolean timersPaused = false;
        // The prompt currently shown, kept so a second prompt is not stacked on top of it.
        private SimpleDialog promptDialog = null;

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "YdWebViewFragment onReceivedError : code - " + String.valueOf(errorCode) + ", url - " + failingUrl);
            // Unsupported scheme and auth scheme errors are ignored; shouldOverrideUrlLoading
            // already handles non-http schemes. Every other error replaces the page with the
            // bundled offline asset.
            switch (errorCode) {
                case ERROR_UNSUPPORTED_SCHEME:
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    break;
                default:
                    showOfflinePage(view);
                    break;
            }
        }

        public void showOfflinePage(WebView view) {
            if (view != null) {
                // Stops and clears the failed page before loading the asset. That load then also
                // passes through onPageFinished.
                view.stopLoading();
                view.clearView();
                view.loadUrl("file:///android_asset/offline.html");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (LogUtils.getLevel() == Log.VERBOSE) {
                LogUtils.v(TAG, "Checking url:" + url);
            }
            // An empty url is swallowed; returning true keeps the WebView from loading it.
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            String lowerUrl = url.toLowerCase();

            if (lowerUrl.startsWith("http://")
                    || lowerUrl.startsWith("https://")) {
                // Http(s) stays in this view when the first page is still loading, or when the
                // host is neither NavibarHomeActivity nor AppPreviewActivity. Under
                // StockThirdPartyInfoActivity it never stays. Example: under NavibarHomeActivity
                // after the first load, a link opens a new YdWebViewActivity, and under
                // YdWebViewActivity it loads here.
                if ((initialLoad || !(getActivity() instanceof NavibarHomeActivity ||
                        getActivity() instanceof AppPreviewActivity))
                        && !(getActivity() instanceof StockThirdPartyInfoActivity)) {
                    return false;
                }

                LogUtils.d2(TAG, "launchWebActivity");
                YdWebViewActivity.launchActivity(getActivity(), "", true, url);

                // The handed-over url is stopped here, and this view's cache, form data, history
                // and find matches are cleared.
                view.stopLoading();
                view.clearCache(true);
                view.clearFormData();
                view.clearHistory();
                view.clearMatches();

                // downloadListener ignores downloads until the 3000 ms post clears the flag.
                downloadSuspended = true;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadSuspended = false;
                    }
                }, 3000);

                return true;
            } else if (lowerUrl.startsWith("intent://")) {

                return true;
            } else if (isWeixinUrl(url)) {

                try {
                    // If no activity resolves the url, returning false hands it back to the
                    // WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    LogUtils.d2(TAG, "Activity not found.");
                    return false;
                }
            } else {
                // Urls with an AppScheme scheme get an open-in-app prompt. Every other scheme is
                // swallowed without loading.
                if (AppScheme.isKnownScheme(url)) {
                    promptAppOpen(url);
                    return true;
                }
                return true;
            }
        }

        public boolean isWeixinUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // Matches case-sensitively on the original url, unlike the lowercased http check
            // above.
            return url.startsWith("weixin://");
        }

        private void promptAppOpen(final String url) {
            // For schemes accepted by isRedirectableAppScheme with an installed app, WebView
            // timers are paused while the prompt is up. timersPaused is set in finally even if
            // pausing throws, so the resume paths always run.
            if (isRedirectableAppScheme(url) && hasAppToHandle(url)) {
                try {
                    webView.pauseTimers();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    timersPaused = true;
                }
            }
            String scheme = Uri.parse(url).getScheme();
            // Gives "" for schemes missing from AppScheme; callers reach here only after
            // isKnownScheme matched.
            final String appName = AppScheme.getAppName(scheme);
            SimpleDialog.SimpleDialogListener simpleDialogListener = new SimpleDialog.SimpleDialogListener() {

                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    // The confirm button opens the app through ACTION_VIEW or shows an install
                    // toast. Either way an "H5OpenApp" event with btn "ok" is reported; status is
                    // missing only when the launch throws. Cancel only dismisses and reports
                    // nothing.
                    HashMap<String, String> params = new HashMap<>();
                    try {
                        if (hasAppToHandle(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            params.put("status", "h5_app_install_yes");
                        } else {
                            ToastUtils.showToast("请先安装" + appName, false);
                            params.put("status", "h5_app_install_no");
                        }
                    } catch (ActivityNotFoundException e) {
                        LogUtils.d2(TAG, "Activity not found.");
                        ToastUtils.showToast("请先安装" + appName, false);
                    } finally {
                        params.put("btn", "ok");
                        ReportTracker.reportEventMap(null, "H5OpenApp", params);
                        dialog.dismiss();
                    }
                }
            };

            String dialogContent = String.format("是否用%s客户端打开？", appName);
            // 对话框正在显示，或该地址已提示过时不再重复弹出
            if ((promptDialog != null && promptDialog.isShowing())
                    || (handledUrls.contains(url) && !isDirectAppScheme(url))) {
                if (timersPaused) {
                    try {
                        webView.resumeTimers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        timersPaused = false;
                    }
                }
                return;
            }
            promptDialog = new SimpleDialog.SimpleDialogBuilder()
                    .setLeftText("取消")
                    .setRightText("确定")
                    .setMessage(dialogContent)
                    .setListener(simpleDialogListener)
                    .build(getActivity());
            promptDialog.show();
            // Both buttons end in dismiss and so does a back cancel, so this listener resumes the
            // timers on every exit.
            promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (timersPaused) {
                        try {
                            webView.resumeTimers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            timersPaused = false;
                        }
                    }
                }
            });
            // The url is recorded only when a dialog was actually shown.
            handledUrls.add(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Start time for the duration check in onPageFinished.
            pageStartTime = System.currentTimeMillis();
            if (LogUtils.getLevel() == Log.VERBOSE) {
                LogUtils.v(TAG, "page start:" + url);
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.v(TAG, "loadUrl onPageFinished.");
            Activity activity = getActivity();
            if (activity instanceof YdWebViewActivity) {
                ((YdWebViewActivity) activity).setWebViewTitle(view.getTitle());
            }
            // Measured from this page's onPageStarted. pageStartTime is 0 if onPageStarted never
            // ran.
            long delayTime = System.currentTimeMillis() - pageStartTime;
            pageFinished = true;

            // These flags flip on every finish, including about:blank and the offline page. The
            // overlay is removed if it is showing.
            pageLoaded = true;
            initialLoad = false;
            hideLoadingOverlay(false);

            // Only loads that took over 500 ms count for the ad landing report and for loadedUrl.
            // Example: a start at 1000 and finish at 1300 gives 300 ms and is skipped; a finish at
            // 1800 counts.
            if (delayTime > 500) {
                if (LogUtils.getLevel() == Log.VERBOSE) {
                    LogUtils.v(TAG,
                            System.currentTimeMillis() - loadStartTime
                                    + "ms loaded page:" + url);
                }

                if (document != null && !TextUtils.isEmpty(url)
                        && !url.equals("about:blank")) {
                    AdActionHelper.onLandingPageLoaded(document, docId, url);
                }

                // loadedUrl is taken from the first qualifying page only; later only
                // applyNightMode changes it.
                if (TextUtils.isEmpty(loadedUrl)) {
                    loadedUrl = url;
                }
            }
            if (pageLoadListener != null) {
                pageLoadListener.onPageLoadFinished();
            }
            //记录第一次加载的url。
            if (!firstPageLoaded) {
                firstPageLoaded = true;
                firstLoadedUrl = url;
            }

            if (webView != null) {
                webView.notifyPageFinished();
            }
            if (view != null && document != null) {
                // For ad pages, wraps history.go and history.back so that while the page is still
                // at the url it had when the script ran, container.close() is called before
                // navigating. Nothing is wrapped if the page has no container object.
                view.loadUrl("javascript:!function(){if('undefined'!=typeof container){var a=window.history.go,b=window.history.back,c=window.location.href;window.history.go=function(b){window.location.href==c&&container.close(),a.apply(window.history,[b])},window.history.back=function(){window.location.href==c&&container.close(),b.apply(window.history,[])}}}();void(0);");
            }

            // When WebAppManager's update listener reports the page as not handled, the fallback
            // url is loaded. That load finishes through this method again.
            boolean handled = WebAppManager.getInstance().getUpdateListener().handlePageFinished(jsBridge);
            if (!handled) {
                loadFallbackUrl();
            }
            super.onPageFinished(view, url);
        }
    };

    private PageStateListener pageLoadListener;

    private PageEventListener preloadListener;

    private boolean fromNewsFeeds = false;

    /**
     * Makes the deferred legacy load in onLoadMoreRequested happen at most once.
     */
    private boolean pendingAutoLoad = true;


    public void setPageStateListener(PageStateListener listener) {
        this.pageLoadListener = listener;
    }

    public void setPageEventListener(PageEventListener listener) {
        this.preloadListener = listener;
    }


    private void loadFallbackUrl() {
        // Non-ad pages only. An empty fallback url is ignored and exceptions are swallowed.
        if (document == null && webView != null) {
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

    private void startDownload(String url, String mimeType) {
        // Without an ad card the file goes to DownloadUtils, and its id is added to the
        // application-wide monitored set, created on first use. With a card, the card's actionUrl
        // is overwritten and the apk name is derived from the url.
        if (document == null) {
            DownloadUtils.download(getContext(), url, mimeType, true, new DownloadUtils.OnDownloadStartedListener() {
                @Override
                public void onDownloadStarted(long downloadId) {
                    if (HipuApplication.mMonitorDownloadIdSet == null) {
                        HipuApplication.mMonitorDownloadIdSet = new HashSet<Long>();
                    }
                    HipuApplication.mMonitorDownloadIdSet.add(downloadId);
                }
            }, getContext().getResources().getString(R.string.begin_download));
        } else {
            document.actionUrl = url;
            String appName = AdActionHelper.getDownloadFileName(url);
            AdActionHelper.downloadApk(getActivity(), document, appName, appName + ".apk", true);
            LogUtils.v(TAG, "Start download " + document.actionUrl);
        }
    }

    private boolean isDirectAppScheme(String url) {
        // Matching is case-sensitive, unlike AppScheme. Callers pass only urls whose scheme
        // matched AppScheme, so getScheme is non-null here; a switch on a null string would throw.
        switch (Uri.parse(url).getScheme()) {
            case "suning":
            case "openapp.jdmobile":
                return true;
        }
        return false;
    }

    private boolean isRedirectableAppScheme(String url) {
        // Accepts the isDirectAppScheme schemes plus "yhd"; these are the schemes that pause
        // timers while prompting.
        switch (Uri.parse(url).getScheme()) {
            case "suning":
            case "openapp.jdmobile":
            case "yhd":
                return true;
        }
        return false;
    }

    private boolean hasAppToHandle(String url) {
        // Http and https always give false. Any other scheme gives true when at least one activity
        // resolves ACTION_VIEW for it with MATCH_DEFAULT_ONLY.
        if (!TextUtils.equals("http", Uri.parse(url).getScheme()) && !TextUtils.equals("https", Uri.parse(url).getScheme())) {
            Intent targetShareIntent = new Intent(Intent.ACTION_VIEW);
            targetShareIntent.setData(Uri.parse(url));
            List resInfo = getActivity().getPackageManager().queryIntentActivities(targetShareIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return resInfo.size() > 0;
        }
        return false;
    }

    public void setAdCard(AdView document, long docId) {
        this.document = document;
        this.docId = docId;
        // Needs jsBridge, so call this only after onCreateView.
        jsBridge.setWebViewInterface(this.document);
    }

    public void setNewsItem(NewsItem item) {
        this.item = item;
        if (jsBridge != null) {
            jsBridge.setItem(item);
        }
    }

    /**
     * Off: the page is treated as a plain page even though an ad card was set (no ad downloads or
     * landing reports, no ad card for the bridges).
     */
    public void setAdFeatureEnabled(boolean enabled) {
        // Passing true does not restore a cleared card; setAdCard must be called again.
        if (!enabled) {
            document = null;
            if (jsBridge != null) {
                jsBridge.setWebViewInterface(null);
            }
        }
    }

    /**
     * Shows the loading animation of the group set with setGroup until the page has loaded.
     */
    public void applyGroup() {
        // Before onCreateView nothing is shown and nothing is posted, because loadingAnimate and
        // uiHandler do not exist yet. Otherwise the overlay is forced off 3 s after this call.
        showLoadingOverlay();
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingOverlay(true);
                }
            }, 3000);
        }
    }

    public void setPageName(String pageName) {
        this.tag = pageName;
    }

    /**
     * The url loaded when the fragment is shown (see onLoadMoreRequested).
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Doc id, log meta and impression id the page was opened with, for its close report.
     */
    public void setLogParams(String docId, String logMeta, String impId) {
        // Whichever of this and setDocInfo runs last sets docIdText. logMeta and impId are dropped
        // when no item is set.
        this.docIdText = docId;
        if (item != null) {
            item.logMeta = logMeta;
            item.impId = impId;
        }
    }

    public void setMediaGestureRequired(boolean required) {
        // Ignored before the view exists or below API 17.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(required);
        }
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setDocInfo(String docIdText, String docTitle, String channel) {
        this.docIdText = docIdText;
        this.docTitle = docTitle;
        docChannel = channel;
        // Needs jsBridge, so call this only after onCreateView.
        jsBridge.updateItem(docIdText, docTitle, docChannel);
    }

    public void share() {
        if (webView != null) {
            // Reads the first text node of the elements with ids wellatro_share_title, content,
            // url and imageurl, using "" when missing. The image falls back to the first img src,
            // and the four values go to the page's wellatro._onData.
            webView.loadUrl("javascript:(function(){var e=['wellatro_share_title','wellatro_share_content','wellatro_share_url','wellatro_share_imageurl'].map(function(e){var a=document.getElementById(e);return a&&a.childNodes&&a.childNodes[0]&&a.childNodes[0].nodeValue||''});e[3]||(e[3]=document.getElementsByTagName('img')[0]&&document.getElementsByTagName('img')[0].src||''),wellatro._onData(e[0],e[1],e[2],e[3])})();");
        }
    }

    public void prepareShare() {
        if (webView != null) {
            // Takes the image url from the wellatro_share_imageurl element or else the first img,
            // and passes it to wellatro._onDownloadImage.
            webView.loadUrl("javascript:(function(){var e=document.getElementById(\"wellatro_share_imageurl\");if(e){var a=e.childNodes[0].nodeValue;wellatro._onDownloadImage(a)}else{var n=document.getElementsByTagName('img')[0].src;n&&wellatro._onDownloadImage(n)}})();void(0);");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissLoadingDialog();
    }

    /**
     * Called after every onPageFinished, including about:blank, offline and fallback pages.
     */
    public interface PageStateListener {
        void onPageLoadFinished();
    }

    /**
     * Called by loadUrl with the url before the load starts.
     */
    public interface PageEventListener {
        void onPagePreload(String url);
    }

    public void setGroup(ChannelGroup group) {
        this.group = group;
        if (loadingAnimate != null) {
            loadingAnimate.setGroup(group);
        }
    }

    @Override
    public void setScrollState(int state) {

    }

    @Override
    public void setVisibleState(boolean visible) {
        // Any change, visible or not, tries the one-time deferred load.
        onLoadMoreRequested();
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onLoadMoreRequested() {
        // Acts only on API 19 and lower; newer versions load in onCreateView. The flag is consumed
        // even when pageUrl is empty.
        if (pendingAutoLoad && legacyWebView) {
            if (!TextUtils.isEmpty(pageUrl)) {
                loadUrl(pageUrl);
            }
            pendingAutoLoad = false;
        }
    }

    @Override
    public String getSourceTag() {
        // The "channelid" argument, null until onCreateView reads it.
        return channelId;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registrations here are paired with onDetach. EventBus throws when the same subscriber
        // registers twice. Any broadcast BroadcastHelper delivers triggers reloadForNightMode.
        EventBus.getDefault().register(this);
        networkReceiver = BroadcastHelper.registerReceiver(getActivity(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadForNightMode();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        // Events with an empty key and other event types are ignored. MAIN thread mode keeps the
        // WebView calls on the UI thread.
        if (event != null && event instanceof KeyEnabledEvent) {
            KeyEnabledEvent keyEnabledEvent = (KeyEnabledEvent) event;
            String id = keyEnabledEvent.getKey();
            if (!TextUtils.isEmpty(id)) {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:window.appGroupInstallCallback({status:");
                if (keyEnabledEvent.enabled) {
                    sb.append("'success', id:'");
                } else {
                    sb.append("'failed', id:'");
                }
                // index is count capped at 2. Example: count 5 gives index 2 and count 5; count 1
                // gives index 1 and count 1.
                int count = GlobalDataCache.getInstance().getUserData().getCount();
                sb.append(id).append("', index:")
                        .append(Math.min(count, 2)).append(", count:")
                        .append(count)
                        .append("});void(0);");
                if (webView != null) {
                    try {
                        webView.loadUrl(sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (event != null && event instanceof FlaggedKeyValueEvent) {
            FlaggedKeyValueEvent flaggedKeyValueEvent = (FlaggedKeyValueEvent) event;
            String id = flaggedKeyValueEvent.getKey();
            if (!TextUtils.isEmpty(id)) {
                boolean result = flaggedKeyValueEvent.isFlag();
                StringBuilder sb = new StringBuilder();
                // A true flag is sent as status 1 and a false one as status 3.
                int status = result ? 1 : 3;
                sb.append("javascript:window.wellatro.subChannelCallback({status:")
                        .append(status + ",").append("id:'")
                        .append(id).
                        append("'});void(0);");
                if (webView != null) {
                    try {
                        webView.loadUrl(sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void applyNightMode() {
        if (!TextUtils.isEmpty(loadedUrl)) {
            if (ThemeManager.getInstance().isNightMode()) {
                if (loadedUrl.lastIndexOf("night=1") == -1) {
                    if (loadedUrl.lastIndexOf('?') != -1) {
                        loadedUrl += "&night=1";
                    } else {
                        loadedUrl += "?night=1";
                    }
                }
            } else {
                loadedUrl = loadedUrl.replace("&night=1", "");
                loadedUrl = loadedUrl.replace("?night=1", "");
            }
        }
    }

    private void reloadForNightMode() {
        // Updates loadedUrl's night parameter, then reloads the url given by the view's
        // getOpenedOriginalUrl.
        applyNightMode();
        if (webView != null) {
            webView.loadUrl(webView.getOpenedOriginalUrl());
        }
    }

    private BroadcastReceiver networkReceiver;

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(getActivity(), networkReceiver);
    }

    private boolean audioPausedByPage = false;

    private ChannelGroup group;

    /**
     * True on API 19 and lower, where the first load waits for onLoadMoreRequested.
     */
    private boolean legacyWebView = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

    private int toolbarHeight = 0;

    private boolean overlayRequested = false;
    /**
     * Guards against adding the animation view twice; ViewGroup.addView throws when the view
     * already has a parent.
     */
    private boolean overlayShowing = false;

    boolean firstPageLoaded = false;

    long pageStartTime;
    /**
     * Set by showLoadingOverlay and used only in the verbose load-time log.
     */
    private long loadStartTime;

    /**
     * Null until the overlay is first shown; hideLoadingOverlay does nothing before that.
     */
    private Date overlayShownTime;

    private boolean reloadPending = false;

    private NewsWebContainer jsBridge;

    public void requestOverlay() {
        overlayRequested = true;
    }

    private Handler uiHandler;

    WebLoadingAnimate loadingAnimate;

    public void showLoadingOverlay() {
        if (loadingAnimate != null) {
            // Any finished overlay is cleared first. The animation is then added over the whole
            // window at most once, and a handler post or onPageFinished removes it later.
            hideLoadingOverlay(false);

            loadStartTime = System.currentTimeMillis();

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !overlayShowing) {
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                rootView.addView(loadingAnimate);

                overlayShowing = true;
                overlayShownTime = new Date(System.currentTimeMillis());

                loadingAnimate.startAnimation();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A SharePopup stored on the view under R.id.share_popupwindow is shown again with the new
        // orientation. The host's background mask is shown too if the host is a BgMaskController.
        if (webView != null && webView.getTag(R.id.share_popupwindow) instanceof SharePopup) {
            SharePopup sharePopup = (SharePopup) webView.getTag(R.id.share_popupwindow);
            sharePopup.setLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            sharePopup.show();
            Activity activity = getActivity();
            if (activity != null && activity instanceof BgMaskController) {
                ((BgMaskController) activity).showBgMask();
            }
            webView.setTag(R.id.share_popupwindow, sharePopup);
        }
    }

    private void hideLoadingOverlay(boolean immediately) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && overlayShownTime != null) {
            // true removes the overlay at once; false removes it only after a page has finished.
            // Example: shown at 0 s and finished at 2 s, the 1 s post does nothing and
            // onPageFinished removes it. Finished at 5 s, the 3 s post forces it off.
            if (overlayShowing && (immediately || pageLoaded)) {
                overlayShowing = false;
                loadingAnimate.stopAnimation();
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                rootView.removeView(loadingAnimate);
            }
        }
    }

    public boolean hasPendingWork() {
        // Returns what jsBridge.dispatchAll reports; the bridge must exist.
        return jsBridge.dispatchAll();
    }

    public View getContentView() {
        // Null before onCreateView.
        return rootView;
    }


    /**
     * App schemes with display names used by the download listener, the link handler and the
     * open-app prompt.
     */
    enum AppScheme {

        TAOBAO("taobao", "淘宝"), SUNING("suning", "苏宁"),
        JD("openapp.jdmobile", "京东"), YHD("yhd", "1号店"),
        VIP("vipshop", "唯品会"), MEITUAN("imeituan", "美团");
        private String scheme;
        private String appName;

        AppScheme(String scheme, String appName) {
            this.scheme = scheme;
            this.appName = appName;
        }

        public static boolean isKnownScheme(String url) {
            // getScheme is null for urls without a scheme, and equalsIgnoreCase(null) is false, so
            // such urls never match.
            String scheme = Uri.parse(url).getScheme();
            AppScheme[] schemes = values();
            for (AppScheme appScheme : schemes) {
                if (appScheme.scheme.equalsIgnoreCase(scheme)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Matches case-insensitively and returns "" when the scheme is not listed.
         */
        public static String getAppName(String scheme) {
            for (AppScheme as : AppScheme.values()) {
                if (as.scheme.equalsIgnoreCase(scheme)) {
                    return as.appName;
                }
            }
            return "";
        }

    }


}

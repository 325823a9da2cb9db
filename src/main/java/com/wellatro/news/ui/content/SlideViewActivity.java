/*
 * Shows a full-screen, swipeable image gallery in a ViewPager, fed either by image URLs taken from
 * an article passed in the launching Intent or by a shared DataSource that fetches more items as
 * the user nears the end. onCreate reads the Intent extras, picks one of the two inner
 * PagerAdapters, clamps the start page and wires page-change logging. Both adapters build
 * SlideViewItem pages whose image clicks are wired to toggle the overlay bars or close the screen,
 * and whose long press opens a save popup. Share and save read the ViewPager's current page to
 * find its image URL or file name. imageCount is shared state, written by onCreate,
 * extractImageUrls and the fetch callback and read by the URL adapter and the page indicator.
 */
package com.wellatro.news.ui.content;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.BaseActivity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.ArticleItem2;
import unnamed.ImageInfo;
import unnamed.ThreadPoolManager;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.PictureCardData;
import unnamed.DataSource;
import unnamed.ItemWrapperFactory;
import unnamed.ShareContent;
import unnamed.ArticleShareContent;
import unnamed.SharePopup;
import unnamed.AppToast;
import unnamed.DensityUtil;
import unnamed.ImageFileUtil;
import unnamed.Logger;
import unnamed.PermissionUtils;
import unnamed.PermissionDeniedAnnotation;
import unnamed.PermissionGrantedAnnotation;

@NBSInstrumented
public class SlideViewActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {

    /**
     * Value of the "url" extra; used as the image for any page that imageUrls has no entry for.
     */
    String imageUrl = null;
    /**
     * Value of the "total_images" extra, -1 when absent; when positive it replaces the page count
     * taken from an article's URL list.
     */
    int totalImages = 1;
    NewsItem newsItem = null;
    String pageTitle = null;
    ProgressBar loadingBar = null;
    /**
     * Whether assistContainer is shown; flipped on every onClick.
     */
    Boolean barsVisible = true;

    RelativeLayout assistContainer = null;
    TextView indexIndicator = null;        // 页数指示器
    TextView titleView = null;             // 标题
    boolean isFullScreen = false;

    boolean isClickEnabled;

    boolean isSharing = false;

    /**
     * Page currently shown; getCurrentImageFileName matches it against child view tags, and the
     * indicator shows it one-based.
     */
    int currentIndex = 0;                 // 当前在图片集中的索引（index）

    ViewPager viewPager = null;

    /**
     * Page count for the indicator and for UrlPagerAdapter.getCount; starts at 1 so a lone url
     * still yields one page.
     */
    int imageCount = 1;

    /**
     * First page from the "index" extra; onCreate clamps it to imageCount - 1, and it then follows
     * the selected page.
     */
    int startIndex = 0;
    /**
     * Per-page URLs in URL mode, taken from the article's list or parsed from its content by
     * extractImageUrls.
     */
    List<String> imageUrls = null;

    float downX = 0;
    float downY = 0;

    private boolean fromDataSource;      // 是否从图片集中传递过来的
    private PagerAdapter pagerAdapter;
    private View maskView;
    PopupWindow savePopup;
    private View savePopupView;
    /**
     * Value of the "from page" extra, 0 when absent; a nonzero value changes the reported page id
     * and how share and save are logged.
     */
    int fromPage = 0;

    /**
     * Shows a toast for either outcome of a storage permission request.
     */
    private BaseActivity.OnPermissionResultListener storagePermissionCallback = new BaseActivity.OnPermissionResultListener() {
        @Override
        public void onDenied() {
            AppToast.showMessage(R.string.user_need_turn_on_storage_permission, false);
        }

        @Override
        public void onGranted() {
            AppToast.showMessage(R.string.request_storage_msg, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageTag and pageEnumId are assigned before super.onCreate, so their values are already
        // set while the base onCreate runs.
        pageTag = "uiImageSlide";
        pageEnumId = 44;
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.slideview_layout);
        findViewById(R.id.toolbar_container).setBackgroundColor(Color.BLACK);
        viewPager = (ViewPager) findViewById(R.id.pager1);

        assistContainer = (RelativeLayout) findViewById(R.id.assist_function_container);
        indexIndicator = (TextView) findViewById(R.id.indexIndicator);
        titleView = (TextView) findViewById(R.id.txtTitle);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);

        maskView = findViewById(R.id.mask);

        Intent intent = getIntent();

        imageUrl = intent.getStringExtra("url");

        fromPage = intent.getIntExtra("from page", 0);

        totalImages = intent.getIntExtra("total_images", -1);

        fromDataSource = intent.getBooleanExtra("dataSource", false);

        startIndex = intent.getIntExtra("index", 0);

        newsItem = (NewsItem) intent.getSerializableExtra("news");

        // Only when a news item is passed and url is not an http: URL is the page list taken from
        // an article: its own imageUrls when non-empty, otherwise URLs parsed out of its content.
        if ((null != newsItem) && (!imageUrl.startsWith("http:"))) {

            if (ArticleItem2.class.isAssignableFrom(newsItem.getClass())) {
                ArticleItem2 article = ((ArticleItem2) newsItem);

                // With 5 URLs and total_images 8, imageCount becomes 8 and pages 5 to 7 fall back
                // to imageUrl in the adapter.
                if ((article.imageUrls != null) && (article.imageUrls.size() >= 1)) {
                    imageUrls = article.imageUrls;
                    imageCount = imageUrls.size();
                    if (totalImages > 0) {
                        imageCount = totalImages;
                    }
                } else {
                    extractImageUrls(article.content);
                }
            }
        }
        ThreadPoolManager.getInstance().resetExecutor();
        // In data-source mode the page count comes from the shared DataSource held by the
        // application, and overrides any count set above.
        if (fromDataSource) {
            DataSource dp = HipuApplication.getInstance().mTempDataSource;
            pagerAdapter = new DataSourcePagerAdapter(dp);
            imageCount = dp.getItems().size();
            NewsItem item = ((DataSourcePagerAdapter) pagerAdapter).getItem(startIndex);
            // Logs a picture click for the opening page only when it is a picture card past the
            // first page, the same rule onPageSelected applies when swiping.
            if (item instanceof PictureCardData && startIndex > 0 && startIndex < pagerAdapter.getCount()) {
                AnalyticsLogger.reportEvent(this, "clickPic");
                ContentValues values = new ContentValues();
                values.put("picUrl", ((PictureCardData) item).imageUrl);
                ActionLogger.logContentAction(3121, pageEnumId, item, null, values);
            }
        } else {
            // A non-null article list, even an empty one, replaces any list extractImageUrls
            // produced, and a positive totalImages again overrides its size.
            if ((null != newsItem) && (ArticleItem2.class.isAssignableFrom(newsItem.getClass()))) {

                ArticleItem2 articleItem = (ArticleItem2) newsItem;

                if ((articleItem != null) && (articleItem.imageUrls != null)) {
                    imageCount = articleItem.imageUrls.size();
                    imageUrls = articleItem.imageUrls;
                    if (totalImages > 0) {
                        imageCount = totalImages;
                    }
                }
            }
            pagerAdapter = new UrlPagerAdapter();
        }

        // Clamps only from above: start index 7 with 5 images becomes 4, so setCurrentItem and the
        // indicator agree.
        if (startIndex > imageCount - 1) {
            startIndex = imageCount - 1;
        }
        currentIndex = startIndex;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);
        GlobalDataCache.getInstance().currentSlideIndex = startIndex;

        // Indicator is one-based: page 0 of 5 shows "1/5".
        indexIndicator.setText(String.format("%d/%d", currentIndex + 1, imageCount));

        if (newsItem != null) {
            titleView.setText(newsItem.title);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // Same one-based format as onCreate; startIndex is also moved so it keeps tracking
                // the selected page.
                indexIndicator.setText(String.format("%d/%d", position + 1, imageCount));
                currentIndex = position;
                startIndex = position;
                GlobalDataCache.getInstance().currentSlideIndex = currentIndex - 1;
                if (pagerAdapter instanceof DataSourcePagerAdapter) {
                    DataSourcePagerAdapter adapter = (DataSourcePagerAdapter) pagerAdapter;
                    // 第一张图不做点击统计
                    if (startIndex > 0 && startIndex < adapter.getCount()) {
                        NewsItem item = ((DataSourcePagerAdapter) pagerAdapter).getItem(startIndex);
                        if (item instanceof PictureCardData) {
                            AnalyticsLogger.reportEvent(SlideViewActivity.this, "clickPic");
                            ContentValues values = new ContentValues();
                            values.put("picUrl", ((PictureCardData) item).imageUrl);
                            ActionLogger.logContentAction(3121, SlideViewActivity.this.pageEnumId, item, null, values);
                        }
                    }
                }
                NBSEventTraceEngine.onPageSelectedExit();
            }

        });

        // Data-source mode reports a picture view event; URL mode logs a page view under
        // pageEnumId.
        if (fromDataSource) {
            AnalyticsLogger.reportEventWithValue(this, "PageSlideView", "pic");
        } else {
            ActionLogger.logPageView(pageEnumId, (ContentValues) null);
        }
        // Widens the tap area of the three toolbar buttons via TouchDelegate.
        enlargeTouchArea(findViewById(R.id.btnBack));
        enlargeTouchArea(findViewById(R.id.btnShare));
        enlargeTouchArea(findViewById(R.id.btnSave));
    }

    /**
     * Grows the bounds by 15 times the density, truncated to int, on every side: density 2.75
     * gives int 2 and 30 px. Each parent View holds one TouchDelegate, so a later call for a
     * sibling with the same parent replaces an earlier one.
     */
    private void enlargeTouchArea(View view) {
        int touchDelta = (int) DensityUtil.getDensity();
        View parent = (View) view.getParent();
        Rect bounds = new Rect();
        bounds.top = view.getTop() - touchDelta * 15;
        bounds.bottom = view.getBottom() + touchDelta * 15;
        bounds.left = view.getLeft() - touchDelta * 15;
        bounds.right = view.getRight() + touchDelta * 15;
        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
        parent.setTouchDelegate(touchDelegate);
    }

    @Override
    public int getPageEnumid() {
        // A nonzero fromPage is reported as this screen's page id instead of pageEnumId.
        return fromPage == 0 ? pageEnumId : fromPage;
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_navibar_bg_status_bar_layout;
    }

    @Override
    public boolean isSystemBarsEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack(View source) {
        // RESULT_OK reaches callers that started this screen through the startActivityForResult
        // variant of launchActivity.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * ViewPager keeps only some pages attached, so the method searches its children for the one
     * tagged with currentIndex and returns null when none matches.
     */
    private String getCurrentImageFileName() {
        for (int i = 0; i < viewPager.getChildCount(); ++i) {
            View childView = viewPager.getChildAt(i);
            if (((Integer) childView.getTag()).intValue() == currentIndex) {
                return ((SlideViewItem) childView).getImageFileName();
            }
        }

        return null;
    }

    /**
     * Shows a tinted mask behind the share popup; the popup's dismiss listener and onResume hide
     * it again.
     */
    public void onShare(View source) {
        maskView.setBackgroundColor(getResources().getColor(R.color.share_background));
        maskView.setVisibility(View.VISIBLE);
        ShareContent content;
        String share_type;
        // Data-source mode shares the current picture card's URL, also used as thumbnail; an empty
        // URL leaves imageInfo.imageUrl unset.
        if (fromDataSource && pagerAdapter != null) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.title = "每日精选美女图";
            imageInfo.content = "";
            String shareCurrentImageUrl = getCurrentImageUrl();
            if (!TextUtils.isEmpty(shareCurrentImageUrl)) {
                imageInfo.imageUrl = shareCurrentImageUrl;
            }
            imageInfo.thumbnailUrl = imageInfo.imageUrl;
            content = new ArticleShareContent(imageInfo);
            share_type = "pic";
        } else {
            // URL mode takes the current page's URL, falling back to this.imageUrl when the list
            // is shorter, and stores it on newsItem before wrapping it as share content.
            int currentItem = viewPager.getCurrentItem(); // 先获取当前显示的是第几个界面
            String imageUrl;
            if (imageUrls != null && imageUrls.size() > currentItem) {
                imageUrl = imageUrls.get(currentItem);
            } else {
                imageUrl = this.imageUrl;
            }
            newsItem.imageUrl = imageUrl;
            content = ItemWrapperFactory.wrap(newsItem);
            if (newsItem instanceof PictureCardData) {
                String itemId = ((PictureCardData) newsItem).itemId;
            }
            share_type = "normal";
        }

        AnalyticsLogger.reportEventWithValue(this, "shareImage", share_type);
        // 41 is passed only when the screen was opened with a from page, otherwise -1.
        int fromPg = isFromPage() ? 41 : -1;
        content.setActionId(3050);
        new SharePopup(this, content, fromPg, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        }, null, false, false, (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE), 0, "newsContentView", null).show();
    }

    /**
     * Without storage permission only a toast is shown and no request is made. Otherwise it saves
     * the file of the current page; an empty result path is reported as storage not ready.
     */
    public void onSave(View view) {
        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppToast.showMessage(R.string.user_need_turn_on_storage_permission, false);
        } else {
            String saveString = ImageFileUtil.saveImageToGallery(this, getCurrentImageFileName());
            if (TextUtils.isEmpty(saveString)) {
                AppToast.showMessage(R.string.sdcard_not_ready, false);
            } else {
                // Without a from page the action carries the image URL, plus docid in URL mode;
                // with one, it is logged against fromPage and 41 with no values.
                if (!isFromPage()) {
                    ContentValues values = new ContentValues();
                    if (newsItem != null) {
                        if (fromDataSource) {
                            String currentImageUrl = getCurrentImageUrl();
                            if (!TextUtils.isEmpty(currentImageUrl)) {
                                values.put("imgUrl", currentImageUrl);
                            }
                            values.put("actionSrc", "pic");
                        } else {
                            values.put("docid", newsItem.docId);
                            int currentItem = viewPager.getCurrentItem(); // 先获取当前显示的是第几个界面
                            String imageUrl;
                            if (imageUrls != null && imageUrls.size() > currentItem) {
                                imageUrl = imageUrls.get(currentItem);
                            } else {
                                imageUrl = this.imageUrl;
                            }
                            values.put("imgUrl", imageUrl);
                        }
                    }
                    ActionLogger.logAction(3021, values, 34, -1);
                } else {
                    ActionLogger.logAction(3021, null, fromPage, 41);
                }
                AnalyticsLogger.reportEventWithValue(this, "saveImage", "slideView");
                AppToast.showText(getString(R.string.save_image_finish, saveString), true);
            }
        }
    }

    /**
     * Handlers bound by annotation to permission request code 4012; the denied one shows the base
     * class's dialog.
     */
    @PermissionGrantedAnnotation(requestCode = 4012)
    public void onRequestPermissionSuccess() {
    }

    @PermissionDeniedAnnotation(requestCode = 4012)
    public void onRequestPermissionFailed() {
        dialog.show();
    }

    private boolean isFromPage() {
        if (fromPage != 0) {
            return true;
        }
        return false;
    }

    /**
     * Does not call super, so no instance state, including view hierarchy state, is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hiding uses INVISIBLE, so the overlay keeps its layout space and reappears in place.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (barsVisible) {
            assistContainer.setVisibility(View.INVISIBLE);
        } else {
            assistContainer.setVisibility(View.VISIBLE);
        }

        barsVisible = !barsVisible;
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds imageUrls from alt attributes in article HTML, which may arrive wrapped in JSON whose
     * "content" field holds the markup; a parse failure leaves content unchanged.
     */
    private void extractImageUrls(String content) {
        String extractString = "alt=\"http://image1.hipu.com/image.php?";
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (content.startsWith("{") && content.endsWith("}")) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(content);
                if (json != null) {
                    content = json.optString("content", "");
                }
            } catch (Exception exception) {

            }
        }

        imageUrls = new LinkedList<String>();

        int extractStartIndex = 0;

        // Each match runs from the fixed prefix to the next quote-plus-space; a match with no such
        // end stops the scan.
        while ((extractStartIndex = content.indexOf(extractString, extractStartIndex)) >= 0) {
            int nextStartIndex = content.indexOf("\" ", extractStartIndex);
            if (nextStartIndex > 0) {
                String componentString = content.substring(extractStartIndex + extractString.length(), nextStartIndex);
                // specific the next extract start index
                extractStartIndex = nextStartIndex + 2;

                StringBuilder param = new StringBuilder();
                int startIndex = componentString.indexOf("url=");
                // A match without url= ends the whole scan, not only this entry.
                if (startIndex == -1) {
                    break;
                }

                int endIndex = componentString.indexOf("&", startIndex);
                // When url= is the last parameter, the "&" before it is dropped: "a=1&url=abc"
                // gives params "a=1"; when url= starts the string, Math.max keeps the substring
                // empty.
                if (endIndex == -1) {
                    endIndex = componentString.length();
                    param.append(componentString.substring(0, Math.max(startIndex - 1, 0)));
                } else {
                    param.append(componentString.substring(0, startIndex)).append(
                            componentString.substring(endIndex + 1, componentString.length()));
                }

                String tempStr = componentString.substring(startIndex + "url=".length(), endIndex);
                if (tempStr.startsWith("http")) {
                    try {
                        tempStr = URLEncoder.encode(tempStr, "utf-8");

                    } catch (UnsupportedEncodingException e) {
                        Logger.error("SlideViewActivity", "SlideViewActivity" + "extractImageList():UnsupportedEncodingException");
                        // Skipping is safe because extractStartIndex was already moved past this
                        // match.
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(tempStr)) {
                    String imageSrc = "http://i3.go2yd.com/image/" + tempStr;
                    if (!TextUtils.isEmpty(param.toString())) {
                        imageSrc += "?" + param.toString();
                    }
                    imageUrls.add(imageSrc);

                }

            } else {
                // no closing quote after this entry, nothing more to extract
                break;
            }
        }

        // Floors the count at 1 so the URL adapter still shows one page, falling back to imageUrl.
        imageCount = imageUrls.size();
        if (imageCount < 1) {
            imageCount = 1;
        }
    }

    /**
     * Pages by index into imageUrls with imageUrl as fallback; its count is imageCount, which can
     * exceed the list size when totalImages is larger.
     */
    class UrlPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page views themselves serve as the ViewPager's key objects.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((SlideViewItem) object).cancelLoading();
            container.removeView(((View) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        /**
         * Each page is tagged with its position so getCurrentImageFileName can find it; 3dp side
         * padding leaves a gap between swiped images.
         */
        public View createItemView(ViewGroup container, int position) {

            String loadImageUrl = null;
            if (imageUrls != null && imageUrls.size() > position) {
                loadImageUrl = imageUrls.get(position);
            } else {
                loadImageUrl = imageUrl;
            }

            SlideViewItem view = new SlideViewItem(container.getContext());
            view.setPadding(dp2px(3), 0, dp2px(3), 0);
            view.getImageView().setOnClickListener(SlideViewActivity.this);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setImageUrl(loadImageUrl);
            view.setTag(Integer.valueOf(position));

            // Tapping the image closes the screen.
            view.setImageOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            view.setImageOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showSavePopup(v);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            return view;
        }

    }

    /**
     * Inflates the popup view and creates the PopupWindow once, reusing them afterwards; it is
     * focusable, and the button listeners are reattached on each call.
     */
    private void showSavePopup(View v) {
        if (isFinishing()) {
            return;
        }
        if (savePopupView == null) {
            savePopupView = LayoutInflater.from(SlideViewActivity.this).inflate(R.layout.picture_gallery_save_popup, null);
        }

        if (savePopup == null) {
            savePopup = new PopupWindow(savePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        if (!savePopup.isShowing()) {
            savePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
        }

        savePopupView.findViewById(R.id.save_file).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Saves the current page, then closes the popup.
                onSave(v);
                savePopup.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        savePopupView.findViewById(R.id.dismiss_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                savePopup.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * Pages over a DataSource list that can grow; this adapter registers itself as the fetch
     * callback and keeps its own copy of the items.
     */
    class DataSourcePagerAdapter extends PagerAdapter implements DataSource.BaseCallback {

        /**
         * Registered as this adapter's fetch source; the adapter keeps its own copy of the items
         * in items.
         */
        private DataSource dataSource = null;
        private ArrayList<NewsItem> items = new ArrayList<NewsItem>();
        /**
         * True from a fetchMore request until onFetchComplete, so a page creation in between does
         * not fetch again.
         */
        private boolean isLoadingMore = false;

        public DataSourcePagerAdapter(DataSource dataSource) {
            this.dataSource = dataSource;
            // Registers as the fetch callback before copying, so the copy matches the source at
            // this moment.
            this.dataSource.setFetchCallback(this);
            items.addAll(this.dataSource.getItems());

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((SlideViewItem) object).cancelLoading();
            container.removeView(((View) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        public NewsItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Locks items against onFetchComplete while reading a page and deciding to prefetch.
         */
        public View createItemView(ViewGroup container, int position) {
            NewsItem contentItem = null;
            synchronized (items) {
                contentItem = items.get(position);

                if (!isLoadingMore && !dataSource.isAllLoaded()) {
                    // Fetches when the page is within 4 of the end: with 20 items, position 16
                    // gives 20 >= 20 and triggers fetchMore.
                    if (position + 4 >= items.size()) {
                        dataSource.fetchMore();
                        isLoadingMore = true;
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            SlideViewItem view = new SlideViewItem(container.getContext());
            view.setPadding(dp2px(3), 0, dp2px(3), 0);
            view.enableLowResolution();
            view.getImageView().setOnClickListener(SlideViewActivity.this);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Only picture cards get an image URL and a position tag; other items yield a blank
            // page.
            if (contentItem instanceof PictureCardData) {
                PictureCardData picture = (PictureCardData) contentItem;
                String loadImageUrl;
                if (!TextUtils.isEmpty(picture.imageUrl)) {
                    loadImageUrl = picture.imageUrl;
                    view.setImageUrl(loadImageUrl);
                }
                view.setTag(Integer.valueOf(position));
            }

            return view;
        }

        /**
         * Replaces the item copy, count and indicator in one locked step and hides the loading
         * bar; notifyDataSetChanged follows, since ViewPager requires it whenever getCount
         * changes.
         */
        @Override
        public void onFetchComplete(int 更新项数, boolean 有新项, int reqId) {
            synchronized (items) {
                items.clear();
                items.addAll(dataSource.getItems());
                imageCount = items.size();
                indexIndicator.setText(String.format("%d/%d", currentIndex + 1, imageCount));
                isLoadingMore = false;
                loadingBar.setVisibility(View.GONE);
            }
            this.notifyDataSetChanged();
        }

    }

    /**
     * URL mode without a from page, so fromPage stays 0.
     */
    public static void launchActivity(Context from, String url, NewsItem newsItem, int startIndex,
                                      int totalImages) {
        Intent intent = new Intent(from, SlideViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("news", newsItem);
        intent.putExtra("total_images", totalImages);
        intent.putExtra("index", startIndex);
        from.startActivity(intent);
    }

    /**
     * URL mode that also passes a from page, which changes the page id and logging.
     */
    public static void launchActivity(Context from, String url, NewsItem newsItem, int startIndex,
                                      int totalImages, int fromPage) {
        Intent intent = new Intent(from, SlideViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("news", newsItem);
        intent.putExtra("total_images", totalImages);
        intent.putExtra("index", startIndex);
        intent.putExtra("from page", fromPage);
        from.startActivity(intent);
    }

    /**
     * Data-source mode; onCreate reads the application's mTempDataSource, so it must be set before
     * this call. The result comes back under SLIDER_VIEW.
     */
    public static void launchActivity(Activity from, boolean fromDataSource, int startIndex) {
        Intent intent = new Intent(from, SlideViewActivity.class);
        intent.putExtra("dataSource", fromDataSource);
        intent.putExtra("index", startIndex);
        from.startActivityForResult(intent, SLIDER_VIEW);
    }

    public static final int SLIDER_VIEW = 12;

    /**
     * Casts to DataSourcePagerAdapter, so it only works in data-source mode, which its callers
     * check first. Returns "" when the item is not a picture card.
     */
    private String getCurrentImageUrl() {
        int currentPostion = viewPager.getCurrentItem();
        NewsItem item = ((DataSourcePagerAdapter) pagerAdapter).getItem(currentPostion);
        if (item instanceof PictureCardData) {
            PictureCardData image = (PictureCardData) item;
            if (image != null) {
                return image.imageUrl;
            }
        }
        return "";
    }

    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to nearest: 3dp at density 2.75 gives 8.25 + 0.5, truncated to 8.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the share mask on return, in case a share flow left the screen while it was shown.
        maskView.setVisibility(View.GONE);
    }
}

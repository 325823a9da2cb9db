/*
 * Shows a pull-to-refresh list of news cards for one feed, chosen by setParams, which builds a
 * DataSource from an integer source type and a Bundle and binds it to a NewsListAdapter. The data
 * source reports each finished load back through onFetchComplete, which updates the empty view,
 * the footer text, the refresh tip and any registered listeners. Scrolling near the end asks the
 * source for more items, and a pull-down asks it to refresh. The pull header can show a promotion
 * image picked from adList, and its impression is recorded when a refresh starts. While attached,
 * the view is registered on EventBus and applies sticky events to visible cards. The adapter and
 * list view fields exist only after the first setParams call, so other methods rely on that call
 * having run.
 */
package com.wellatro.news.ui.newslist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.io.File;
import java.lang.ref.Reference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.RefreshableHost;
import unnamed.AdPtrManager;
import unnamed.AdActionHelper;
import unnamed.AppConfig;
import unnamed.CommonBusinessModule;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.CardItem;
import unnamed.NewsItem;
import unnamed.ArticleItem2;
import unnamed.ImageInfo;
import unnamed.ReportParams;
import unnamed.FlaggedKeyValueEvent;
import unnamed.KeyValueEvent;
import unnamed.LabeledCountEvent;
import unnamed.MessageEvent;
import unnamed.TextEvent;
import unnamed.DefaultKeyValueEvent;
import unnamed.PlainIdentifiedEvent;
import unnamed.IndexedEvent;
import unnamed.IdentifiedEvent;
import unnamed.IdentifiedFlagEvent;
import unnamed.ThumbChangedEvent;
import unnamed.RefreshStateEvent;
import unnamed.ImageCache;
import unnamed.ActionLogger;
import unnamed.NewsListViewNames;
import unnamed.PageEnumIdProvider;
import unnamed.AnalyticsLogger;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.InterestSplashManager;
import unnamed.HomeChannelFragment;
import unnamed.PopupWindowManager;
import unnamed.NewsListHost;
import unnamed.NewsListAdapter;
import unnamed.CardListBuilder;
import unnamed.GroupHeaderData;
import unnamed.ExpandableDataSource;
import unnamed.EditorTopicDataSource;
import unnamed.EditorDataSource;
import unnamed.FilterDataSource;
import unnamed.DataSource;
import unnamed.DataSourceFactory;
import unnamed.PopularDataSource;
import unnamed.WellatroHaoDataSource;
import unnamed.ChannelShareData;
import unnamed.SharePopup;
import unnamed.FeedPreloader;
import unnamed.AppToast;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.DialogManager;
import unnamed.NightModeManager;
import unnamed.VideoPlayerManager;
import unnamed.AdView;
import unnamed.PullRefreshAd;
import unnamed.AdImpressionManager;
import unnamed.BlossomAdManager;
import unnamed.ChannelEvent;

/**
 * Acts both as the host the adapter calls back into and as the data source's callback, so load
 * results arrive in onFetchComplete on this same object.
 */
public class NewsListView extends PullToRefreshListView implements RefreshableHost,
        NewsListHost<ListView, BaseAdapter>, DataSource.BaseCallback {
    private static final String TAG = NewsListView.class.getSimpleName();
    /**
     * Proxy for the start (pull-down) loading layout only. It is assigned in setupLoadingLabels
     * for every source type except 10, so it stays null for type 10, and every method that colours
     * it or sets an image checks for null first.
     */
    LoadingLayoutProxy headerLayout;
    /**
     * Promotion ads for the pull header, loaded from promotionSource. pickAdvertisement drops
     * entries whose image may not be shown, and onRefreshing drops the ad that was just displayed,
     * so the list shrinks over time.
     */
    List<PullRefreshAd> adList;
    /**
     * Ad last returned by pickAdvertisement. onRefreshing reports and caches it only while a
     * header image is actually shown.
     */
    PullRefreshAd currentAd;
    /**
     * Set on the first setParams call so that initViews, and with it the adapter and the header
     * setup, runs exactly once per view; nothing in this class sets it back to false.
     */
    private boolean hasLoaded = false;
    /**
     * Both display values are replaced in initViews with the DensityUtil readings; the literals
     * only hold until then.
     */
    float screenScale = 1;
    int screenWidth = 480;
    /**
     * Floating header drawn by this view itself on top of its children in dispatchDraw and placed
     * in onLayout. It is hidden while the pull header is released or refreshing and shown again on
     * reset or after a successful fetch.
     */
    public View headerView = null;
    private TextView tipView = null;
    private TextView hintView = null;
    boolean nightMode = false;
    /**
     * No-op default so locationSwitchListener is never null; setOnLocationSwitchedListener puts it
     * back when given null, which lets onFetchComplete call the listener without a check.
     */
    private static LocationSwitchListener emptyLocationListener = new LocationSwitchListener() {
        @Override
        public void onLocationSwitched(String gid, String lid) {
        }
    };

    public void setPushMeta(ReportParams pushMeta) {
        this.pushMeta = pushMeta;
    }

    @Override
    public ReportParams getPushMeta() {
        return pushMeta;
    }

    /**
     * Shared no-op default for the search-input, beauty-dialog and recommended-app listeners, so
     * onFetchComplete can call all three unconditionally.
     */
    private static ActionListener emptyActionListener = new ActionListener() {

        @Override
        public void onAction() {
        }
    };
    /**
     * Set by onDetachedFromWindow and releaseListeners; onAttachedToWindow does not clear it
     * again.
     */
    boolean detached = false;
    /**
     * Comes from the hasStickyDateHeader XML attribute and is forced to false below Honeycomb; it
     * reaches the adapter only through bindData in setParams.
     */
    boolean hasStickyDateHeader = false;

    @Override
    public boolean isStopped() {
        return loadContentWhenInit;
    }

    /**
     * The animated slide runs on this whole list view; when it ends, showViewWithTag removes the
     * card whose id equals the ad's docId. The video player manager is told that the list changed
     * so it can re-check what is on screen.
     */
    @Override
    public void onDislikeAd(AdView ad) {
        showViewWithTag(this, ad.docId);
        AppToast.show(R.string.feedback_dislike_tip, true);
        VideoPlayerManager.getInstance().notifyListChanged();
    }

    /**
     * Smooth-scrolls the inner ListView by distance pixels with a fixed 200 ms animation.
     */
    @Override
    public void scrollListBy(int distance, long duration) {
        getRefreshableView().smoothScrollBy(distance, 200);
    }

    @Override
    public boolean isOutsideContentList() {
        return !(getContext() instanceof ContentListActivity);
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    public boolean getHasStickyDateHeader() {
        return hasStickyDateHeader;
    }

    @Override
    public String getWordId() {
        return wordId;
    }

    /**
     * Called from onFetchComplete when a first-page fetch fails with the search_illegal message.
     */
    public interface SearchErrorListener {
        public void onSearchError();
    }

    /**
     * Receives a ChannelInfo2 assembled after each fetch from a FilterDataSource or an
     * ExpandableDataSource, carrying name, type, image, summary, share link and follow state.
     */
    public interface KeywordChannelNameListener {
        public void onKeywordChannelName(ChannelInfo2 c);
    }

    /**
     * Taken from the context in the XML constructor, when the context implements it; the scroll
     * listener notifies it once the list is scrolled past item 3.
     */
    public interface ScrollDownListener {
        public void scrollDownNotify();
    }

    TextView footerTextView = null;
    View emptyView = null;
    /**
     * Integer.MIN_VALUE marks "not yet known". measureHeader records the header size only on its
     * first measurement, and setHeaderOffset treats MIN_VALUE as "always apply".
     */
    int headerOffset = Integer.MIN_VALUE,
            headerWidth = Integer.MIN_VALUE,
            headerHeight = Integer.MIN_VALUE;
    String placeholderTitle = null;
    String channelName = null;
    boolean showRoleTip = false;
    boolean showTimestamp = true;
    int pendingPosition = -1;
    private boolean searchMode;
    private StatusListener statusListener = null;
    private String channelId;
    private String channelType = null;
    private boolean channelUnshareFlag = false;
    /**
     * Integer kind of list passed to setParams and DataSourceFactory. Specific values change
     * behaviour here: 2 and 5 alter the header and channel naming, 10 skips the pull labels, 16
     * hides timestamps, 24 reads the vertical extras, and 1, 4 and 26 mark a content list.
     */
    private int sourceType = 0;
    private String keywords = null;
    private String wordId = null;
    private String sourceName = null;
    private Bundle params = null;
    private String promotionSource = null;
    private String queryText = null;
    private String resultText = null;
    private boolean editMode = false;
    private String verticalId = null;
    private String verticalName = null;

    @Override
    public String getKeyword() {
        return keywords;
    }

    /**
     * Replaced on every setParams call. The previous source is paused and unhooked first, so its
     * late results cannot call back into this view.
     */
    private DataSource dataSource = null;
    /**
     * When false, setParams binds the adapter but starts no load, and onFetchComplete skips
     * onListShown. resumeLoading flips it to true and loads.
     */
    private boolean loadContentWhenInit = true;

    private NewsListAdapter adapter;
    ReportParams pushMeta = null;
    /**
     * Largest last-visible position seen whenever scrolling goes idle; -1 until the first idle
     * state or after resetLastReachedPosition.
     */
    private int lastReachedPosition = -1;
    private boolean bookable;
    private ChannelGroup group = null;
    /**
     * releaseListeners clears the callback of every entry whose referent is still reachable.
     */
    private LinkedList<Reference<RequestResult>> weakViews = new LinkedList<Reference<RequestResult>>();
    private int lastSelectedIndex = -1;
    /**
     * When true, getHeaderHeightToBeHide adds 46 dp to the height the base class hides.
     */
    private boolean hasInnerHeader;
    private ListView listView;
    /**
     * Set once a GroupHeaderData card is among the first adapter positions checked by
     * collectVisibleItems. It is never cleared, so from then on every fetch completion also
     * scrolls the header by 34 dp.
     */
    private boolean hasSpecialItem = false;

    private boolean inContentListActivity = false;
    /**
     * Caches the value last sent to ContentListActivity.setFooterVisible, so the activity is
     * called only when the wanted visibility changes.
     */
    private boolean footerVisible = false;
    private BeforeRefreshListener beforeRefreshListener;
    private ScrollDownListener scrollListener = null;
    /**
     * Passed negated to setSelectionFromTop after a first-page fetch; at 0 the first row is
     * aligned to the top.
     */
    private int scrollOffset = 0;
    private KeywordChannelNameListener keywordChannelNameListener;
    private SearchErrorListener searchErrorListener;
    /**
     * Doc ids of article cards already counted, so a document is counted at most once for the life
     * of this view; the set is never cleared.
     */
    HashSet<String> shownIds = new HashSet<String>(1000);
    /**
     * displayedNewsCount grows by one for each newly counted article and is zeroed by
     * reportDisplayedCount. lastDisplayedCount is a snapshot of it taken at attach time.
     */
    int displayedNewsCount = 0;
    int lastDisplayedCount = 0;

    public NewsListView(Context context) {
        super(context);
    }

    /**
     * Reads the sticky-date-header flag from the styled attributes; the TypedArray is recycled in
     * finally, so it is released even if reading throws.
     */
    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wellatro_attr, 0, 0);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                hasStickyDateHeader = false;
            } else {
                hasStickyDateHeader = a.getBoolean(R.styleable.wellatro_attr_hasStickyDateHeader, false);
            }
        } finally {
            a.recycle();
        }
        if (context instanceof ScrollDownListener) {
            scrollListener = (ScrollDownListener) context;
        } else {
            scrollListener = null;
        }
    }

    public NewsListView(Context context, Mode mode) {
        super(context, mode);
    }

    public NewsListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    /**
     * Main configuration entry. It detaches any previous source, copies the bundle values into
     * fields, builds a new source through DataSourceFactory, creates the views on the first call,
     * then loads and binds the adapter. With a null bundle the channel fields keep their old
     * values, the new source stays null, and the method returns before binding anything.
     */
    public void setParams(int sourceType, Bundle params) {
        if (params != null) {
            showRoleTip = params.getBoolean("showRoleTip", false);
        }
        // Pausing and clearing the callback before dropping the old source keeps its in-flight
        // results from reaching onFetchComplete for the new feed.
        if (dataSource != null) {
            dataSource.pause();
            dataSource.setCallback((DataSource.BaseCallback) null);
        }
        dataSource = null;
        this.sourceType = sourceType;
        this.params = params;
        if (params != null) {
            channelId = params.getString("channelid");
            keywords = params.getString("keywords");
            channelUnshareFlag = params.getBoolean("channel_unshare_flag");
            wordId = params.getString("wordId");
            sourceName = params.getString("sourcename");
            channelName = params.getString("channelname");
            loadContentWhenInit = params.getBoolean("loadContentWhenInit", true);
            channelType = params.getString("channeltype");
            bookable = params.getBoolean("bookable");
            group = (ChannelGroup) params.getSerializable("group");
            boolean isSearchTopic = params.getBoolean("fromhot");

            // The factory may return null for an unsupported type; that case is logged and the
            // method returns early at the null check below.
            dataSource = DataSourceFactory.create(sourceType, params);
            if (this.sourceType == 24) {
                verticalId = params.getString("verticalId");
                verticalName = params.getString("verticalName");
            }

            if (dataSource != null) {
                // Any non-empty force_refresh value turns cache reading off. Otherwise the
                // should_read_cach flag decides, and it defaults to true.
                String force_refresh = params.getString("force_refresh");
                if (!TextUtils.isEmpty(force_refresh)) {
                    dataSource.shouldReadCache = false;
                } else {
                    dataSource.shouldReadCache = params.getBoolean("should_read_cach", true);
                }
                if (dataSource instanceof FilterDataSource) {
                    ((FilterDataSource) dataSource).bookable = params.getBoolean("bookable");
                }
                dataSource.fromHot = isSearchTopic;
            }
        }
        // initViews reads dataSource, channelId and sourceType, so it has to run after they are
        // assigned above. Later calls skip it and reuse the existing adapter.
        if (!hasLoaded) {
            hasLoaded = true;
            initViews(sourceType);
        }

        // The channel name falls back first to the source name and then to the keywords. For
        // example, a bundle with only keywords "rain" gives the adapter "rain" as its channel
        // name.
        if (channelName == null && sourceName != null) {
            channelName = sourceName;
        }
        if (channelName == null && keywords != null) {
            channelName = keywords;
        }

        if (dataSource == null) {
            Logger.e2(TAG, "get correct data source failed. Close News ListView.");
            return;
        }

        // Search mode is passed to the source only here, so setSearchMode must be called before
        // setParams for a new source to see it.
        if (searchMode) {
            if (dataSource instanceof ExpandableDataSource) {
                ((ExpandableDataSource) dataSource).setSearchMode(true);
            } else if (dataSource instanceof FilterDataSource) {
                ((FilterDataSource) dataSource).setSearchMode(true);
            }
        }
        // The load reports back through onFetchComplete, because this view is passed as the
        // callback.
        if (loadContentWhenInit) {
            dataSource.load(this, null);
        }
        // The status listener's spinner follows the source's own shouldLoad answer, even when no
        // load was started because loadContentWhenInit is false.
        if (dataSource.shouldLoad()) {

            if (statusListener != null)
                statusListener.setLoading(true);
        } else {
            if (statusListener != null)
                statusListener.setLoading(false);
        }


        // Nothing in this class sets showTimestamp back to true, so once type 16 has been used,
        // later setParams calls on the same view also bind without timestamps.
        if (this.sourceType == 16)
            showTimestamp = false;

        // promotionSource is set by setupLoadingLabels, which runs only on the first call, so
        // later calls bind the first call's promotion value.
        adapter.bindData(dataSource, sourceType, channelId, promotionSource,
                hasStickyDateHeader, showTimestamp, channelName, keywords);
        adapter.notifyDataSetChanged();

        if (footerTextView != null) {
            footerTextView.setText(R.string.list_loading);
        }
        updateContentListFlag();

        // After 4 s the first four adapter positions are counted as displayed and the running
        // count is reported; this is adapter order, not what is on screen at that moment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collectVisibleItems(0, 4);
                reportDisplayedCount();
            }
        }, 4000);
    }

    @Override
    public BaseAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void updateRefresh() {

    }

    @Override
    public void onRefreshFinish() {

    }

    /**
     * Builds the adapter with this view as its host, installs it on the inner ListView, prepares
     * the empty view, and then sets up the header, the refresh and the scroll handling.
     */
    private void initViews(int st) {
        nightMode = NightModeManager.getInstance().isNightMode();
        listView = getRefreshableView();
        screenScale = DensityUtil.getDensity();
        screenWidth = DensityUtil.getScreenWidth();

        adapter = new NewsListAdapter(this);
        listView.setAdapter(adapter);
        // The long-press debug dialog is attached only when the app config reports debug mode.
        if (AppConfig.getInstance().isDebugMode()) {
            listView.setOnItemLongClickListener(itemLongClickListener);
        }

        // A transparent selector keeps the ListView from drawing its default pressed highlight
        // over cards.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.newslist_empty_tip, null);
        // dataSource has already been assigned by setParams at this point, so the Wellatro-hao text
        // check sees the new source.
        if (dataSource instanceof WellatroHaoDataSource) {
            ((TextView) emptyView.findViewById(R.id.empty_tip)).setText(R.string.jump_to_yidianhao_tutorial);
        }

        // Tapping the empty view starts a fresh load through retryLoad, which also tells the
        // status listener that loading began.
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });


        setupScrollAndRefresh(st);
    }

    /**
     * 初始化下拉刷新的label，根据sourceType判断
     *
     * @param sourceType
     */
    private void setupLoadingLabels(int sourceType) {
        if (sourceType != 10) {
            headerLayout = (LoadingLayoutProxy) getLoadingLayoutProxy(true, false);

            headerLayout.setReleaseLabel("释放后推荐新内容");
            headerLayout.setRefreshingLabel("正在努力计算中...");
            headerLayout.setPullLabel("下拉推荐新内容");

            headerLayout.setColor(getTabColor(CommonBusinessModule.getInstance().deviceToken));
            getFooterLayout().setColor(getTabColor(CommonBusinessModule.getInstance().deviceToken));

            mListViewExtrasEnabled = false;
            clearAdImage();
            setMode(Mode.PULL_FROM_START);
        }
        if (5 == this.sourceType) {
            setMode(Mode.BOTH);
        }
        ChannelInfo2 ci = GlobalDataCache.getInstance().getChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
        if (ci != null) {
            String promotion = ci.promotion;
            if (!TextUtils.isEmpty(promotion)) {
                promotionSource = promotion;
                adList = AdPtrManager.loadAds(promotion);
            }
        } else if (sourceType == 2) {
            promotionSource = "promotion";
            if (!TextUtils.isEmpty(promotionSource)) {
                adList = AdPtrManager.loadAds(promotionSource);
            }
        }
    }

    /**
     * Re-applies the tab colour to the pull header, for example after the group's colour changes;
     * it does nothing for type 10, where headerLayout is null.
     */
    public void updateHeaderColor() {
        if (headerLayout != null) {
            headerLayout.setColor(getTabColor(CommonBusinessModule.getInstance().deviceToken));
        }
    }

    /**
     * The argument is used as a group id. The default is navi_tab_color_h, and three group keys
     * use the colour resource from FeedPreloader. Any other group with a bgColor uses
     * Color.parseColor: "#3366FF" yields that colour, while a malformed value such as "#12" throws
     * IllegalArgumentException, which is caught, so the default remains.
     */
    private int getTabColor(String groupId) {
        ChannelGroup g = GlobalDataCache.getInstance().getUserData().getGroupById(groupId);
        int color = getResources().getColor(R.color.navi_tab_color_h);

        if (g != null && !TextUtils.isEmpty(g.bgColor)) {
            if (ChannelGroup.groupKeyW.equals(g.fromId) ||
                    ChannelGroup.groupKeyY.equals(g.fromId) || "g90".equalsIgnoreCase(g.fromId)) {
                return getResources().getColor(FeedPreloader.getTabColorRes());
            }

            try {
                color = Color.parseColor(g.bgColor);
            } catch (IllegalArgumentException e) {
            }
        }
        return color;
    }

    /**
     * Prepares the next pull header from a cached file under the image directory's ptr folder,
     * named by ImageCache.buildFileName. A missing file schedules a download and clears the
     * header, so the image can appear on a later pull. An unreadable file is deleted and
     * downloaded again. Any exception, including a drawable that is not a BitmapDrawable, falls
     * back to clearAdImage.
     */
    private void refreshAdImage() {
        if (!adImageDisabled) {
            if (headerLayout != null && adList != null && adList.size() > 0) {
                PullRefreshAd pullToRefreshAd = pickAdvertisement(adList);
                if (pullToRefreshAd == null) {
                    clearAdImage();
                    return;
                }
                String url = pullToRefreshAd.getImage();
                if (TextUtils.isEmpty(url)) {
                    clearAdImage();
                    return;
                }
                Logger.v("AdvertisementLogptr", url);
                String filename = ImageCache.buildFileName(url, 0);
                String directory = ImageCache.getImageDir() + "/ptr";
                String path = directory + "/" + filename;
                File file = new File(path);
                try {
                    if (file.exists()) {
                        Drawable drawable = Drawable.createFromPath(path);

                        if (drawable == null) {
                            file.delete();
                            AdPtrManager.scheduleImageDownload(url);
                            clearAdImage();
                            // The failed ad is reinserted just before the current last entry: [A,
                            // B, C] with A failing becomes [B, C] and then [B, A, C].
                            if (adList.contains(pullToRefreshAd)) {
                                adList.remove(pullToRefreshAd);
                                adList.add(adList.size() - 1, pullToRefreshAd);
                            }
                        } else {
                            // A transparent header colour lets the image show through; the ad's
                            // rank sets how long the image stays shown, and the two flags enable
                            // the list extras used while the image is on.
                            headerLayout.setRootDrawable(drawable);
                            headerLayout.setColor(HipuApplication.getInstanceApplication().getResources().getColor(
                                    R.color.transparent));
                            setRooImageShowDuration(pullToRefreshAd.getRank());
                            mHasProxyImage = true;
                            mListViewExtrasEnabled = true;
                            int srcHeight = ((BitmapDrawable) drawable).getBitmap().getHeight();
                            int srcWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
                            int h = HipuApplication.getInstance().mScreenWidth;
                            Bitmap scaledbitmap = Bitmap.createScaledBitmap(
                                    ((BitmapDrawable) drawable).getBitmap(), h, (int) ((float) h / srcWidth * srcHeight),
                                    false);
                        }
                    } else {
                        AdPtrManager.scheduleImageDownload(url);
                        clearAdImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    clearAdImage();
                }
            } else {
                clearAdImage();
                Logger.v("AdvertisementLogptr", "refreshing image");
            }
        }
    }

    /**
     * Expects a non-empty list; the caller checks the size first. It walks the ads in order and
     * returns the first one whose image AdImpressionManager still allows. Every rejected ad is
     * removed from the caller's list, so [A, B] with only B allowed leaves [B] and returns B. A
     * null first entry returns null without touching the list.
     */
    private PullRefreshAd pickAdvertisement(List<PullRefreshAd> ads) {
        if (ads.get(0) != null) {
            for (Iterator<PullRefreshAd> iterator = ads.iterator(); iterator.hasNext(); ) {
                PullRefreshAd ad = iterator.next();
                if (AdImpressionManager.getInstance().canShowBlossom(ad.getImage())) {
                    currentAd = ad;
                    return ad;
                }
                iterator.remove();
            }
        }

        return null;
    }

    /**
     * Turns the header back into a plain coloured band and clears both image flags; with no
     * headerLayout, as for type 10, it changes nothing.
     */
    private void clearAdImage() {
        if (headerLayout != null) {
            headerLayout.disableRootDrawable();
            mHasProxyImage = false;
            mListViewExtrasEnabled = false;
            headerLayout.setColor(getTabColor(CommonBusinessModule.getInstance().deviceToken));
        }
    }

    /**
     * A manual pull turns off the editor-topic mode of an EditorDataSource and resets the footer
     * to the loading text before the refresh runs.
     */
    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();

        if (dataSource instanceof EditorDataSource) {
            ((EditorDataSource) dataSource).editorTopicEnabled = false;
        }

        if (footerTextView != null) {
            footerTextView.setText(R.string.list_loading);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void focusList() {
        requestFocus();
    }

    /**
     * Colours the loading header for night or day mode, then installs the refresh and scroll
     * listeners and, for shareable home channels, a share header. setupLoadingLabels has already
     * cleared any ad image, so the scrolling-while-refreshing flag is read after that step.
     */
    private void setupScrollAndRefresh(int st) {
        if (nightMode) {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(172, 172, 172));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg_nt));
        } else {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(119, 119, 119));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg));
        }
        setupLoadingLabels(st);
        setScrollingWhileRefreshingEnabled(!mHasProxyImage);
        // A refresh logs the channel, broadcasts loading=true and asks the source for a pull-down
        // refresh. If there is no source or it declines, the header is closed after 600 ms with a
        // loading=false broadcast. Otherwise onFetchComplete sends that broadcast for fetchMode 0.
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NewsListView.this.beforeRefreshListener != null) {
                    NewsListView.this.beforeRefreshListener.onBeforeRefresh();
                }

                ChannelInfo2 ci;
                String token = CommonBusinessModule.getInstance().deviceToken;
                // An empty device token is replaced with "g90" only for the channel match and
                // group lookup below; the logging call still reads the original token.
                if (TextUtils.isEmpty(token)) {
                    token = "g90";
                }
                // Type 2, or a channel id equal to the token, gets a synthetic channel with a
                // fixed label, and type 5 gets the hot-news string. Other types look the channel
                // up in the user's group, and if that lookup finds nothing, no channel or
                // analytics event is logged.
                if (2 == sourceType ||
                        (token != null && token.equals(channelId))) {
                    ci = new ChannelInfo2();
                    ci.name = "推荐";
                    ci.channelId = channelId;
                } else if (5 == sourceType) {
                    ci = new ChannelInfo2();
                    ci.name = HipuApplication.getInstanceApplication().getApplicationContext().getString(R.string.hot_news_channel);
                    ci.channelId = channelId;
                } else {
                    ci = GlobalDataCache.getInstance().getUserData()
                            .getChannelInGroup(channelId, token);
                }
                if (ci != null) {
                    Context context = getContext();
                    if (context != null && context instanceof HipuBaseAppCompatActivity) {
                        ActionLogger.reportChannelSource(
                                ((HipuBaseAppCompatActivity) context).getPageEnumid(), ci,
                                CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, sourceType);
                    }
                    AnalyticsLogger.onEvent(getContext(), "refreshNewsList");
                }
                Intent intent = new Intent("com.hipu.wellatro.newslist_loading");
                intent.putExtra("loading", true);
                getContext().sendBroadcast(intent);

                if (dataSource == null || !dataSource.refresh(DataSource.PULL_DOWN)) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onRefreshComplete();

                            Intent intent = new Intent("com.hipu.wellatro.newslist_loading");
                            intent.putExtra("loading", false);
                            getContext().sendBroadcast(intent);

                        }
                    }, 600);
                } else {
                    HipuApplication.isFirstRefresh = false;
                }
            }
        });

        addOnScrollListener(TAG, new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                                 int visibleItemCount, final int totalItemCount) {
                // The footer text is updated on every scroll callback. Without a source it shows
                // the loading text.
                if (footerTextView != null) {
                    if (dataSource instanceof EditorTopicDataSource) {
                        footerTextView.setText(R.string.list_load_editor_topic);
                    } else if (dataSource != null && dataSource.isAllLoaded()) {
                        footerTextView.setText(R.string.list_load_finished);
                    } else {
                        footerTextView.setText(R.string.list_loading);
                    }
                }
                if (dataSource != null) {
                    ArrayList<NewsItem> docs = dataSource.getItems();
                    if (docs != null && !docs.isEmpty()
                            && (dataSource == null || !(dataSource instanceof EditorTopicDataSource))
                            ) {
                        // More is requested once the last visible row reaches the final two rows.
                        // With totalItemCount 22, firstVisibleItem 15 and 6 visible, 21 > 20
                        // holds. Near the top (first item 2 or less), the request is made only
                        // when the source holds no more than totalItemCount - 2 items. A frame
                        // showing 30 or more rows does not load.
                        if ((firstVisibleItem + visibleItemCount > totalItemCount - 2) && !dataSource.isAllLoaded()) {
                            if (firstVisibleItem > 2 || dataSource.getItems().size() <= totalItemCount - 2) {
                                if (NewsListView.this.beforeRefreshListener != null) {
                                    NewsListView.this.beforeRefreshListener.onBeforeRefresh();
                                }
                                if (visibleItemCount < 30) {
                                    dataSource.loadMore();
                                }
                            }
                        }
                        // Inside a content list, the activity footer is shown once the list has
                        // moved past item 1 and the channel is bookable; the activity is called
                        // only when that wish changes.
                        if (inContentListActivity) {
                            boolean showFooter = firstVisibleItem > 1 && bookable;
                            if (footerVisible != showFooter) {
                                Context context = getContext();
                                if (context instanceof ContentListActivity) {
                                    ((ContentListActivity) context).setFooterVisible(
                                            showFooter);
                                    footerVisible = showFooter;
                                }
                            }
                        }
                        // This check runs on every scroll callback, so scrollDownNotify can fire
                        // many times while the list stays past item 3 with the matching push
                        // token.
                        if (NewsListView.this.scrollListener != null && !HipuApplication.getInstance().mNeedShowRefresh
                                && firstVisibleItem > 3
                                && "g90".equals(CommonBusinessModule.getInstance().pushToken)) {
                            NewsListView.this.scrollListener.scrollDownNotify();
                        }
                        int lastItem = firstVisibleItem + visibleItemCount - 1;
                        int top = 0;
                        if (listView.getChildAt(0) != null)
                            top = listView.getChildAt(0).getTop();


                    }
                }

            }

            // At the start of a touch scroll, an open popup is dismissed and the method returns,
            // so keyboard hiding and refocusing wait until a later touch scroll. When scrolling
            // goes idle, lastReachedPosition records the furthest row reached.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (PopupWindowManager.isShowing()) {
                        PopupWindowManager.dismissPopup();
                        return;
                    }
                    hideKeyboard();
                    focusList();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = view.getLastVisiblePosition();

                    if (lastVisiblePosition > lastReachedPosition) {
                        lastReachedPosition = lastVisiblePosition;
                    }
                }
            }
        });
        // The share header is added only for home or preview screens, channel ids other than
        // "-999" and "-998", and channels without the unshare flag. It is also skipped when the
        // activity is finishing or when the channel found under promotionSource is missing or not
        // shareable.
        if (!TextUtils.equals("-999", channelId)
                && !TextUtils.equals("-998", channelId)
                && (getContext() instanceof NavibarHomeActivity || getContext() instanceof AppPreviewActivity)
                && !channelUnshareFlag) {
            final Context context = getContext();
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return;
            }
            final ChannelInfo2 channelInfo = GlobalDataCache.getInstance().getChannel(
                    promotionSource,
                    CommonBusinessModule.getInstance().deviceToken);
            if (channelInfo == null || !channelInfo.isShareable()) {
                return;
            }
            View shareHeaderView = LayoutInflater.from(getContext()).inflate(
                    R.layout.pull_to_refresh_share_header, NewsListView.this, false);
            shareHeaderView.setLayoutParams(new AbsListView.LayoutParams(shareHeaderView.getLayoutParams()));
            // A tap logs the action, covers the window with a translucent mask view and opens the
            // share popup. On dismissal, the popup hides the inner header and removes the mask
            // from the decor view.
            shareHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ActionLogger.ActionLogBuilder(303)
                            .setPage(17)
                            .send();
                    channelInfo.promotion = promotionSource;
                    final View maskView = new View(context);
                    maskView.setBackgroundColor(0x5B000000);
                    ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(maskView);
                    View mParent = ((Activity) context).getWindow().getDecorView();
                    SharePopup mSharePopup = new SharePopup(((Activity) context),
                            new ChannelShareData(channelInfo), 0, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            hideInnerHeaderLayoutSmooth();
                            if (maskView != null) {
                                ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(maskView);
                            }
                        }
                    }, null, false, false);

                    mSharePopup.executeTask(
                            1,
                            new ChannelShareData(GlobalDataCache.getInstance().getChannel(channelId,
                                    CommonBusinessModule.getInstance().deviceToken)), false
                    );

                    mSharePopup.show();
                }
            });
            setInnerHeaderView(shareHeaderView);

        }
    }

    /**
     * Walks adapter positions first to last - 1, counting each article not already in shownIds and
     * noting any group header card. When such a header has been seen, the list scrolls by 34 dp:
     * at density 2.0 that is (int)(34 * 2.0 + 0.5) = 68 px.
     */
    private void collectVisibleItems(int first, int last) {
        for (int i = first; i < last; i++) {
            CardItem item = (CardItem) adapter.getItem(i);
            if (item != null) {
                if ((item.data instanceof ArticleItem2)) {
                    if (shownIds.add(item.data.docId)) {
                        displayedNewsCount++;
                    }
                }
                if (item.data instanceof GroupHeaderData) {
                    hasSpecialItem = true;
                }
            }
        }
        final float display_scale = getResources().getDisplayMetrics().density;
        final int height = 34;
        if (hasSpecialItem) {
            int scrollOffset = (int) (height * display_scale + 0.5f);
            smoothScrollTo(scrollOffset);
        }
    }

    /**
     * On detach the view unregisters from EventBus, pauses the source and resets the pull mode. It
     * first reports the count gained since attach, displayedNewsCount - lastDisplayedCount, then
     * hands the running counter to reportDisplayedCount, which reports it and sets it to zero.
     */
    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        onPageHidden();
        detached = true;
        if (dataSource != null) {
            dataSource.pause();
        }
        super.onDetachedFromWindow();

        int unreported = (displayedNewsCount - lastDisplayedCount);
        if (unreported > 0) {
            AnalyticsLogger.reportEventValueMap(getContext(), "listDispNewsCnt", null, unreported);
        }

        setMode(Mode.PULL_FROM_START);

        BlossomAdManager.hide(getContext());

        reportDisplayedCount();
    }

    /**
     * Sends the counted articles to analytics and zeroes the counter; a count of zero sends
     * nothing.
     */
    private void reportDisplayedCount() {
        if (displayedNewsCount > 0) {
            Logger.v(TAG, "**** listDispNewsCnt = " + displayedNewsCount);
            AnalyticsLogger.reportEventValueMap(getContext(), "listDispNewsCnt", null, displayedNewsCount);
            displayedNewsCount = 0;
        }
    }

    /**
     * The snapshot lets onDetachedFromWindow measure how many articles were counted during this
     * attachment. Registering last means sticky events are delivered right away, after the source
     * has resumed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dataSource != null) {
            dataSource.resume();
        }
        lastDisplayedCount = displayedNewsCount;
        EventBus.getDefault().register(this);
    }

    /**
     * Only types 1, 4 and 26 shown inside a ContentListActivity enable the footer toggling in the
     * scroll listener.
     */
    private void updateContentListFlag() {
        if ((getContext() instanceof ContentListActivity)
                && (sourceType == 1
                || sourceType == 4
                || sourceType == 26)) {
            inContentListActivity = true;
        } else {
            inContentListActivity = false;
        }
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Logs a click on orgItem together with the page id, list name, list type and, when every slot
     * of docIds holds a non-empty id, the visible doc ids as scope. Articles with content type 4
     * or 5 are logged under "topic", and content type 13 sends action 90. Any exception falls back
     * to logging with page 0, no extra values and the name "newslist".
     */
    @Override
    public void setItemData(NewsItem orgItem) {
        if (orgItem != null) {
            try {
                ListView listView = getRefreshableView();

                int firstIndex = listView.getFirstVisiblePosition();
                int lastIndex = listView.getLastVisiblePosition();
                int count = lastIndex - firstIndex;

                String docIds[] = new String[count + 1];
                if (sourceType == 2) {
                    String docAlgs[] = new String[count];
                }

                // Visible positions include header rows, so the header count is subtracted to
                // index the adapter's card list, and the loop stops at the card list's end.
                int offset = listView.getHeaderViewsCount();
                ArrayList<CardItem> items = adapter.getCards();
                if (items != null) {
                    int c = 0;
                    for (int index = firstIndex - offset; index < lastIndex
                            - offset && index >= 0 && index < items.size(); index++) {
                        CardItem item = items.get(index);
                        if (item == null || item.data == null)
                            continue;
                        if (item.data instanceof ImageInfo) {
                            docIds[c] = ((ImageInfo) item.data).docId;
                            c++;
                        }
                    }
                }

                String listViewName = NewsListViewNames
                        .getListViewName(sourceType);

                if (orgItem instanceof ArticleItem2) {
                    ArticleItem2 doc = (ArticleItem2) orgItem;
                    if (TextUtils.isEmpty(doc.channelFromId)
                            || !channelId.startsWith("-")) {
                        String channel = channelId;
                    }
                    if (doc.contentType == 4 || doc.contentType == 5) {
                        listViewName = "topic";
                    }
                }

                Context context = getContext();
                if (context != null) {
                    int pageEnumId = 0;
                    if (context instanceof PageEnumIdProvider) {
                        PageEnumIdProvider ca = (PageEnumIdProvider) context;
                        pageEnumId = ca.getPageEnumid();
                    }
                    ContentValues cv = new ContentValues();

                    if (docIds != null) {
                        boolean empty = false;
                        for (int i = 0; i < docIds.length; i++) {
                            if (TextUtils.isEmpty(docIds[i])) {
                                empty = true;
                                break;
                            }
                        }
                        if (!empty) {
                            cv.put("scope",
                                    Arrays.deepToString(docIds));
                        }

                    }
                    if (!TextUtils.isEmpty(orgItem.newslistType)) {
                        cv.put("newslist_type", orgItem.newslistType);
                    }

                    int action = 0;
                    if (orgItem instanceof ArticleItem2) {
                        int ctype = ((ArticleItem2) orgItem).contentType;
                        if (ctype == 13) {
                            action = 90;
                        }
                    }

                    ActionLogger.reportDocWithWord(pageEnumId,
                            orgItem, sourceType, keywords, cv, action);
                }

                AnalyticsLogger.clickDoc(listView.getContext(), listViewName);
            } catch (Exception e) {
                ActionLogger.reportDocWithWord(0, orgItem,
                        sourceType, keywords, null, 0);
                AnalyticsLogger.clickDoc(null, "newslist");
            }
        }
    }

    /**
     * Handled exactly like setItemData: the item is logged as clicked, and nothing is removed from
     * the adapter.
     */
    @Override
    public void removeItemData(NewsItem orgItem) {
        setItemData(orgItem);
    }

    /** In editor mode the cards show their edit controls; the visible ones are redrawn. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refreshViews();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rebinds every row through notifyDataSetChanged; it does nothing before setParams has created
     * the adapter.
     */
    public void refreshViews() {
        Logger.e2(TAG, " **** update views called");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void stopPlayback() {
        PopupWindowManager.dismissPopup();
    }


    /**
     * Debug-only long press. It shows a dialog with the card's meta for a fixed set of display
     * types whose data is ImageInfo. For an AdView the dialog starts with its expiry time
     * formatted as kk:mm:ss, with hours from 1 to 24. It returns true whenever the card has data,
     * which consumes the press even when no dialog opens.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            stopPlayback();

            CardItem baseItem = (CardItem) view.getTag();
            boolean ret = false;
            if (baseItem != null && baseItem.data != null) {
                ret = true;
                if (isDebugType(baseItem.data.displayType)
                        && baseItem.data instanceof ImageInfo) {
                    String summary = "";
                    NewsItem item = baseItem.data;
                    if (item instanceof AdView) {
                        AdView zone = (AdView) item;

                        summary = zone.toString();
                        Date dt = new Date(zone.getExpireTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm:ss");
                        try {
                            String tm = sdf.format(dt);
                            summary = "Expire Time:" + tm + "\n" + summary;
                        } catch (Exception e) {
                        }

                    } else {
                        summary = "cardType:" + item.cardType + "\n";
                    }

                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.debug_dialog_message)
                            .setMessage(
                                    summary + baseItem.data.meta)
                            .setNeutralButton(getResources().getString(R.string.debug_close), null).show();

                }

            }

            return ret;
        }

        // Called with the item's displayType despite the parameter name; only 0, 2, 5, 6, 7 and 11
        // open the dialog.
        private boolean isDebugType(int cardType) {
            return cardType == 0 || cardType == 2 || cardType == 7
                    || cardType == 5 || cardType == 6
                    || cardType == 11;
        }
    };



    /**
     * Slides the view left by its full width over 300 ms and removes the card whose id equals tag
     * when the animation ends. The vertical offset is the layout-params height, used as both start
     * and end, so the slide is purely horizontal.
     */
    @Override
    public void showViewWithTag(View view, final String tag) {
        if (view != null) {
            int h = view.getHeight();
            int w = view.getWidth();
            int origin_h = view.getLayoutParams().height;
            TranslateAnimation ta = new TranslateAnimation(0, -w, origin_h, origin_h);
            ta.setDuration(300);
            ta.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeItemById(tag);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            ta.setInterpolator(new AccelerateDecelerateInterpolator());
            view.startAnimation(ta);

        }
    }

    private void removeItemById(String id) {
        adapter.removeCardById(id);
    }

    public void setEditorTopicIfNeed() {
        if (dataSource != null && dataSource instanceof EditorDataSource) {
            ((EditorDataSource) dataSource).editorTopicEnabled = false;
        }
    }

    /**
     * Jumps to the top and starts the pull-refresh state, which triggers the refresh listener. It
     * does nothing without a source or while a refresh is already running.
     */
    @Override
    public void setLoading(boolean animateLayoutCHanges) {
        getRefreshableView().setSelection(0);
        if (dataSource != null && !isRefreshing()) {
            setRefreshing();

        }
    }

    /**
     * Reloads the data source. A status listener, when one is set, is told loading has started.
     */
    public void retryLoad() {
        if (dataSource != null) {
            if (statusListener != null) {
                statusListener.setLoading(true);
            }

            dataSource.load(this, null);
        }
    }

    /**
     * Detaches the callbacks of tracked requests still alive and marks the view as detached, so
     * results arriving later have no callback to deliver to.
     */
    public void releaseListeners() {
        for (Reference<RequestResult> ref : weakViews) {
            RequestResult view = ref.get();
            if (view != null) {
                view.setCallback((RequestCallback) null);
            }
        }
        detached = true;
        onPageHidden();
    }

    public interface LocationSwitchListener {
        public void onLocationSwitched(String gid, String lid);
    }

    public interface ActionListener {
        public void onAction();
    }

    public interface BeforeRefreshListener {
        public void onBeforeRefresh();
    }

    /**
     * setLoading is driven by setParams, retryLoad and onFetchComplete; setEmpty is set after each
     * successful fetch from whether the source holds any items, and on a search_illegal failure.
     */
    public interface StatusListener {
        public void setLoading(boolean animate);

        public void setEmpty(boolean animate);

    }

    public interface FetchCompleteListener {
        public void onComplete();
    }

    private LocationSwitchListener locationSwitchListener = emptyLocationListener;
    FetchCompleteListener emptyFetchListener = new FetchCompleteListener() {

        @Override
        public void onComplete() {
        }
    };
    FetchCompleteListener fetchCompleteListener = emptyFetchListener;

    private ActionListener letUserInputSearchListener = emptyActionListener;
    private ActionListener beautyDlgListener = emptyActionListener;

    /**
     * A null argument restores the no-op listener instead of storing null, so onFetchComplete can
     * call it without a check; the setters below follow the same rule for their own listeners.
     */
    public void setOnLocationSwitchedListener(
            LocationSwitchListener l) {
        if (l != null) {
            locationSwitchListener = l;
        } else {
            locationSwitchListener = emptyLocationListener;
        }

    }

    public void setOnFetchCompleteListenerForCustomer(
            FetchCompleteListener fetchCompleteListener) {
        if (fetchCompleteListener == null) {
            this.fetchCompleteListener = emptyFetchListener;
        } else {
            this.fetchCompleteListener = fetchCompleteListener;
        }
    }

    public void setOnLetUserInputWordToSearchListener(
            ActionListener letUserInputSearchListener) {
        if (letUserInputSearchListener != null) {
            this.letUserInputSearchListener = letUserInputSearchListener;
        } else {
            this.letUserInputSearchListener = emptyActionListener;
        }
    }

    public void setShowBeautyDlgListener(ActionListener listener) {
        if (listener != null) {
            this.beautyDlgListener = listener;
        } else {
            this.beautyDlgListener = emptyActionListener;
        }

    }

    private ActionListener recommendedAppDlgListener = emptyActionListener;

    public void setShowRecommendedAppDlgListener(ActionListener listener) {
        if (listener != null) {
            this.recommendedAppDlgListener = listener;
        } else {
            this.recommendedAppDlgListener = emptyActionListener;
        }

    }

    public void setOnkeywordChannelNameListener(
            KeywordChannelNameListener keywordChannelNameListener) {
        this.keywordChannelNameListener = keywordChannelNameListener;
    }

    /**
     * Read by onFetchComplete: 1 defers completion on fast devices, and -1 makes completion skip
     * every UI update after the fetch-complete listener.
     */
    public void setListViewMovingStatus(int listViewMovingStatus) {
        this.listViewMovingStatus = listViewMovingStatus;
    }

    @Override
    public void onFetchComplete(final int fetchMode, final boolean success, final int messageId) {
        // The listener runs before any deferral, so each 100 ms or 300 ms retry below calls it
        // again for the same fetch.
        fetchCompleteListener.onComplete();
        // On devices not marked high-performance, completion waits until the view's visible rect
        // spans exactly 0 to the screen width, re-checking every 300 ms for as long as that does
        // not hold.
        if (!HipuApplication.getInstance().isHighPerformanceCPU()) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            int displayWidth = DensityUtil.getScreenWidth();
            // the list is not fully on screen yet, try again a bit later
            if (rect.left != 0 || rect.right != displayWidth) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFetchComplete(fetchMode, success, messageId);
                    }
                }, 300);
                return;
            }
        } else if (listViewMovingStatus == 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFetchComplete(fetchMode, success, messageId);
                }
            }, 100);
            return;
        }
        if (listViewMovingStatus != -1) {
            // fetchMode 0 also hides the inner header, broadcasts loading=false, may show an error
            // in the empty view, shows the refresh tip and scrolls back to the top; other modes
            // skip those steps.
            if (fetchMode == 0) {
                hideInnerHeaderLayoutSmooth();
            }
            if (dataSource != null && dataSource instanceof FilterDataSource) {
                String name = ((FilterDataSource) dataSource).getName();
                String type = ((FilterDataSource) dataSource).getType();
                String image = ((FilterDataSource) dataSource).getImage();
                String summary = ((FilterDataSource) dataSource).getSummary();
                String shareUrl = ((FilterDataSource) dataSource).getShareUrl();
                boolean followed = ((FilterDataSource) dataSource).isFollowed();
                if (keywordChannelNameListener != null) {
                    ChannelInfo2 ci = new ChannelInfo2();
                    ci.name = name;
                    ci.type = type;
                    ci.image = image;
                    ci.summary = summary;
                    ci.shareUrl = shareUrl;
                    ci.followed = followed;
                    keywordChannelNameListener.onKeywordChannelName(ci);
                }
            }
            // A non-empty location group id is forwarded together with the location id, which may
            // be empty.
            if (dataSource != null && dataSource instanceof ExpandableDataSource) {
                String gid = ((ExpandableDataSource) dataSource).getLocationGroupId();
                String lid = ((ExpandableDataSource) dataSource).getLocationId();
                ExpandableDataSource expandableDataSource = (ExpandableDataSource) dataSource;
                if (keywordChannelNameListener != null) {
                    ChannelInfo2 ci = new ChannelInfo2();
                    ChannelInfo2 source = expandableDataSource.getChannelInfo();
                    if (source != null) {
                        ci.name = source.name;
                        ci.type = source.type;
                        ci.image = source.image;
                        ci.summary = source.summary;
                        ci.shareUrl = source.shareUrl;
                        ci.headerTitle = source.headerTitle;
                        ci.headerImage = source.headerImage;
                        ci.followed = source.followed;
                        keywordChannelNameListener.onKeywordChannelName(ci);
                    }
                }
                if (!TextUtils.isEmpty(gid)) {
                    locationSwitchListener.onLocationSwitched(gid, lid);
                }
            }
            if (dataSource != null && dataSource instanceof EditorTopicDataSource) {
                listView.setSelection(0);
            }
            // The empty view is attached to the list only when the source holds no items; with no
            // source at all, the else branch detaches it.
            if (dataSource != null && dataSource.getItems().size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setEmptyView(emptyView);
            } else {
                listView.setEmptyView(null);
                emptyView.setVisibility(View.INVISIBLE);
            }
            letUserInputSearchListener.onAction();
            beautyDlgListener.onAction();
            recommendedAppDlgListener.onAction();
            if (dataSource.getItems() != null && dataSource.getItems().size() >= 1 || footerTextView != null) {
            }
            if (dataSource.isAllLoaded() && footerTextView != null) {
                footerTextView.setText(R.string.list_load_finished);
            }
            if (fetchMode == 0) {
                Intent intent = new Intent("com.hipu.wellatro.newslist_loading");
                intent.putExtra("loading", false);
                getContext().sendBroadcast(intent);
            }
            if (statusListener != null) {
                statusListener.setLoading(false);
            }
            // Failure details apply only to first-page fetches with a positive message id other
            // than network_error. search_illegal goes to the search error listener. Otherwise,
            // only a visible empty view changes: network_error_not_commit shows the internet
            // picture, any other id the server-error picture, and the message becomes its tip
            // text.
            if (fetchMode == 0 && !success && messageId > 0 && messageId != R.string.network_error) {
                if (messageId == R.string.search_illegal) {
                    if (searchErrorListener != null) {
                        searchErrorListener.onSearchError();
                        statusListener.setEmpty(true);
                    }
                } else if (emptyView.getVisibility() == View.VISIBLE) {
                    switch (messageId) {
                        case R.string.network_error_not_commit:
                            ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.guide_internet);
                            break;
                        case R.string.server_error:
                            ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.server_error);
                            break;
                        default:
                            ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.server_error);
                            break;
                    }
                    ((TextView) emptyView.findViewById(R.id.empty_tip)).setText(messageId);
                }
            }
            if (fetchMode == 0 && sourceType == 1) {
                dataSource.onFirstPageLoaded();
            }
            final float display_scale = getResources().getDisplayMetrics().density;
            // A first-page fetch shows the new-items tip unless the message id is -2; every other
            // case closes the header directly.
            if (fetchMode == 0 && messageId != -2) {
                showRefreshTip();
            } else {
                onRefreshComplete();
            }
            // Hiding the list around notifyDataSetChanged rebinds it while it is invisible, and
            // the floating header is made visible again afterward.
            if (success && adapter != null) {
                getRefreshableView().setVisibility(View.GONE);
                ListView refreshableView = getRefreshableView();
                adapter.notifyDataSetChanged();
                getRefreshableView().setVisibility(View.VISIBLE);
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                }
            }
            if (success) {
                ArrayList<NewsItem> docs = dataSource.getItems();
                if (statusListener != null) {
                    statusListener.setLoading(false);
                    if (docs != null && docs.size() >= 1) {
                        statusListener.setEmpty(false);
                    } else {
                        statusListener.setEmpty(true);
                    }
                }
            } else if (footerTextView != null) {
                footerTextView.setVisibility(View.GONE);
            }
            if (loadContentWhenInit) {
                dataSource.onListShown();
            }
            if (hasSpecialItem) {
                smoothScrollTo((int) (34 * display_scale + 0.5f));
            }
            // After a first-page fetch the list returns to the first row, shifted up by
            // scrollOffset.
            if (fetchMode == 0) {
                getRefreshableView().setSelectionFromTop(0, -scrollOffset);
            }
        }
    }

    public void setSearchErrorListener(SearchErrorListener searchErrorListener) {
        this.searchErrorListener = searchErrorListener;
    }

    /**
     * Shows a count of new items in the pull header: the jokes text when the first item has
     * displayType 6, the hot-news text for type 5, otherwise the news text. When nothing is new it
     * shows a no-news text. Search mode, a missing status listener, or types 14, 16 and 26 reset
     * the header instead, and exceptions are swallowed, so no tip is shown in that case.
     */
    private void showRefreshTip() {
        if (!searchMode && statusListener != null && sourceType != 14 && sourceType != 16 && sourceType != 26) {
            try {
                if (dataSource.getFetchedCount() >= 1 && dataSource.getNewItemCount() >= 1) {
                    if (dataSource.getItems().size() > 0 && dataSource.getItems().get(0).displayType == 6) {
                        getLoadingLayoutProxy().setRefreshTip(
                                getContext().getString(R.string.has_new_jokes, dataSource.getNewItemCount()));
                    } else {
                        if (sourceType == 5) {
                            getLoadingLayoutProxy().setRefreshTip(
                                    getContext().getString(R.string.has_new_hot_news, dataSource.getNewItemCount()));
                        } else {
                            getLoadingLayoutProxy().setRefreshTip(
                                    getContext().getString(R.string.has_new_news, dataSource.getNewItemCount()));
                        }
                        VideoPlayerManager.getInstance().notifyListChanged();
                    }
                } else if (!hasLoaded) {
                    if (sourceType == 5) {
                        getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.hot_no_new_news));
                    } else {
                        showNoNewsTip();
                    }
                } else {
                    showNoNewsTip();
                }
            } catch (Exception e) {
            }
        } else {
            resetState();
        }
    }

    /**
     * Without network the tip shows the network error text rather than the plain no-news text, and
     * search mode has its own text.
     */
    private void showNoNewsTip() {
        if (searchMode) {
            getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.search_no_new_news));
        } else if (NetworkUtil.isNetworkAvailable()) {
            getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.no_new_news));
        } else {
            getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.network_error_not_commit));
        }
    }

    /**
     * With an inner header, 46 dp more is hidden: at density 3.0 that adds 138 px to the base
     * height.
     */
    @Override
    protected int getHeaderHeightToBeHide() {
        int headerHeightToBeHide = super.getHeaderHeightToBeHide();
        return (hasInnerHeader ? (int) (46 * DensityUtil.getDensity()) : 0) + headerHeightToBeHide;
    }

    /**
     * When true, refreshAdImage leaves the pull header as it is.
     */
    boolean adImageDisabled = false;
    private int listViewMovingStatus = 0;
    /**
     * Set by sticky events for the "-999" channel and consumed by checkPendingRefresh, which
     * starts the delayed refresh.
     */
    private boolean pendingPopularRefresh = false;
    private boolean pendingEditorRefresh = false;

    /**
     * Starts the deferred first load only once; after loadContentWhenInit becomes true, later
     * calls do nothing.
     */
    public void resumeLoading() {
        if (!loadContentWhenInit) {
            loadContentWhenInit = true;
            if (dataSource != null) {
                dataSource.load(this, null);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean hasMoreData() {
        return loadContentWhenInit;
    }

    public int getLastReachedPosition() {
        return lastReachedPosition;
    }

    public void resetLastReachedPosition() {
        lastReachedPosition = -1;
    }

    public void setOnBeforeRefreshListener(BeforeRefreshListener beforeRefreshListener) {
        this.beforeRefreshListener = beforeRefreshListener;
    }

    /**
     * Looks for the event's card only among visible rows, with the first index reduced by the
     * header count and clamped at 0, so cards scrolled off screen are not updated. Flag events set
     * flagged, plain events set marked, and thumb events that are not indexed copy visibility,
     * page, expansion and total; each then rebinds the rows.
     */
    private void handleItemEvent(IdentifiedEvent e) {
        int firstIndex = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (firstIndex < 0) firstIndex = 0;

        if (adapter != null) {
            CardItem item = adapter.findCardById(e.getIdentifier(), firstIndex, listView.getLastVisiblePosition());

            if (item != null) {
                if (e instanceof IdentifiedFlagEvent) {
                    IdentifiedFlagEvent ife = (IdentifiedFlagEvent) e;
                    item.data.flagged = ife.isEnabled();
                    refreshViews();
                } else if (e instanceof PlainIdentifiedEvent) {
                    item.data.marked = true;

                    refreshViews();
                } else if (!(e instanceof IndexedEvent) && e instanceof ThumbChangedEvent) {
                    ThumbChangedEvent ccp = (ThumbChangedEvent) e;
                    item.data.thumbVisible = ccp.isVisible();
                    item.data.showPageIndex = ccp.getPage();
                    item.data.thumbExpanded = ccp.isExpanded();
                    item.data.totalPageCount = ccp.getTotal();
                    refreshViews();
                }
            }
        }
    }

    /**
     * A labeled-count event for this channel rebinds and selects the card whose id equals the
     * label, adding the header count to reach the list position. A flagged event for another
     * channel only rebinds. A default event rebinds when it names this view's group, and in every
     * case resets the pull mode and state.
     */
    private void handleChannelEvent(KeyValueEvent cb) {
        if (cb instanceof LabeledCountEvent) {
            if (this.channelId != null
                    && TextUtils.equals(cb.getKey(), this.channelId)) {
                refreshViews();

                int index = CardListBuilder.indexOfCardWithId(adapter.getCards(), ((LabeledCountEvent) cb).getLabel());

                if (index >= 0) {
                    int selectedIndex = index + listView.getHeaderViewsCount();
                    listView.setSelection(selectedIndex);
                }
            }
        } else if (cb instanceof FlaggedKeyValueEvent) {
            if (!TextUtils.equals(((FlaggedKeyValueEvent) cb).getKey(), this.channelId)) {
                refreshViews();
            }
        } else if (cb instanceof DefaultKeyValueEvent) {
            if (isReady() && TextUtils.equals(cb.getKey(), getGroup().groupId)) {
                refreshViews();

            }
            this.setMode(Mode.PULL_FROM_START);
            resetState();
        }
    }

    /**
     * Because the subscription is sticky, the latest events of each type are delivered again
     * whenever the view registers on attach. Only MessageEvent is removed from the sticky cache
     * here, regardless of channel, so later lists do not receive it again. A TextEvent for "-999"
     * is only recorded as a pending refresh, with its text stored on the application.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent cb) {
        if (cb != null) {
            if (cb instanceof KeyValueEvent) {
                handleChannelEvent((KeyValueEvent) cb);
            } else if (cb instanceof IdentifiedEvent) {
                handleItemEvent((IdentifiedEvent) cb);
            } else if (cb instanceof TextEvent) {
                if ("-999".equals(channelId)) {
                    Logger.d2(TAG, "Refresh Popular news page later.");
                    pendingPopularRefresh = true;
                    HipuApplication.getInstance().refreshParameters = ((TextEvent) cb).text;
                }
            } else if (cb instanceof MessageEvent) {
                if ("-999".equals(channelId)) {
                    pendingEditorRefresh = true;
                    if (dataSource instanceof PopularDataSource) {
                        ((PopularDataSource) dataSource).setPendingMessage(((MessageEvent) cb).message);
                    }
                }
                EventBus.getDefault().removeStickyEvent(MessageEvent.class);
            }
        }
    }

    public void setGroup(ChannelGroup group) {
        this.group = group;
    }

    /**
     * Ready means a group with a non-empty id has been set; handleChannelEvent checks this before
     * reading getGroup().groupId.
     */
    @Override
    public boolean isReady() {
        return this.group != null && !TextUtils.isEmpty(this.group.groupId);
    }

    @Override
    public ChannelGroup getGroup() {
        return this.group;
    }

    /**
     * Keeps the editor flag only while a PopularDataSource has a pending message. After 700 ms it
     * re-checks in priority order: splash refresh message, editor message, popular flag. It starts
     * at most one refresh and clears only the flag of the branch it took.
     */
    public void checkPendingRefresh() {
        String refreshPopularMessage = InterestSplashManager.getInstance().getRefreshMessage();
        pendingEditorRefresh = pendingEditorRefresh && dataSource instanceof PopularDataSource &&
                !TextUtils.isEmpty(((PopularDataSource) dataSource).getPendingMessage());
        if (pendingPopularRefresh || pendingEditorRefresh ||
                (!TextUtils.isEmpty(refreshPopularMessage) && dataSource instanceof PopularDataSource)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(InterestSplashManager.getInstance().getRefreshMessage()) && dataSource instanceof PopularDataSource) {
                        setLoading(true);
                    } else if (pendingEditorRefresh && dataSource instanceof PopularDataSource &&
                            !TextUtils.isEmpty(((PopularDataSource) dataSource).getPendingMessage())) {
                        setLoading(true);
                        pendingEditorRefresh = false;
                    } else if (pendingPopularRefresh) {
                        setLoading(true);
                        pendingPopularRefresh = false;
                    }
                }
            }, 700);
        }
        // A WellatroHaoDataSource jumps to the top and starts refreshing immediately, without the
        // 700 ms delay.
        if (dataSource instanceof WellatroHaoDataSource) {
            setLoading(false);
        }
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        super.setTheme(theme);
        if (NightModeManager.getInstance().isNightMode()) {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(172, 172, 172));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg_nt));
        } else {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(119, 119, 119));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg));
        }
    }

    /**
     * After the header finishes its smooth scroll, the next ad image is prepared and the pull mode
     * is reset, while editor-topic lists keep their mode and only refresh its UI. The blossom ad
     * appears only when the home activity's content fragment is a HomeChannelFragment, and a
     * ChannelEvent is posted when the add-group tip is due, a floating ad is allowed and the
     * channel was not shown today.
     */
    @Override
    protected void doOnSmoothScrollFinished() {
        super.doOnSmoothScrollFinished();
        refreshAdImage();
        if (!(dataSource instanceof EditorTopicDataSource)) {
            this.setMode(Mode.PULL_FROM_START);
        }else {
            updateUIForMode();
        }
        Context context = getContext();
        if (context instanceof NavibarHomeActivity && ((NavibarHomeActivity) context).getSupportFragmentManager()
                .findFragmentById(R.id.frag_content) instanceof HomeChannelFragment) {
            BlossomAdManager.show((Activity) getContext(), promotionSource);
        }

        Logger.e2("FloatingAdLog", "onFetchComplete is called");

        if (DialogManager.getInstance().isAddGroupTipDue() && "g90".equals(CommonBusinessModule.getInstance().pushToken)) {

            if (AdImpressionManager.getInstance().canShowFloating()) {
                if (!AdImpressionManager.getInstance().isChannelShownToday(channelId, CommonBusinessModule.getInstance().deviceToken))
                    EventBus.getDefault().post(new ChannelEvent());
            }
        }
        setDisableFlag = false;
    }

    /**
     * Same reset as after a smooth scroll, but without the blossom ad and the channel event.
     */
    @Override
    protected void doOnResetWithoutScroll() {
        super.doOnResetWithoutScroll();
        refreshAdImage();
        if (!(dataSource instanceof EditorTopicDataSource)) {
            this.setMode(Mode.PULL_FROM_START);
        }else {
            updateUIForMode();
        }
        setDisableFlag = false;
    }

    public int getCurrentCount() {
        int ret = 0;
        if (dataSource != null && dataSource.getItems() != null) {
            ret = dataSource.getItems().size();
        }
        return ret;
    }

    public void onPageHidden() {
    }

    /**
     * A requestCode of -1 means a plain startActivity. The transition override applies in both
     * cases, and a context that is not an Activity only logs.
     */
    @Override
    public void startActivityForResultAt(Intent intent, int enterAnim, int exitAnim, int requestCode) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            Logger.e2(TAG, "Cannot launch intent");
        } else {
            final Activity activity = (Activity) context;

            if (requestCode != -1) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }

            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Search mode blocks pulling from the start, so search results cannot be pull-refreshed.
     */
    @Override
    protected boolean isReadyForPullStart() {
        return searchMode ? false : super.isReadyForPullStart();
    }

    /**
     * Drawing the header after the children keeps it above the list rows; a GONE header is
     * skipped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView == null || headerView.getVisibility() == View.GONE) {
            return;
        }
        drawChild(canvas, headerView, 0);
    }

    /**
     * The header gets its full measured width and sits at its top margin, which is also where
     * setHeaderOffset moves it on older platforms.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            int marginTop = ((MarginLayoutParams) headerView.getLayoutParams()).topMargin;
            int top = marginTop;
            headerView.layout(0, top, headerView.getMeasuredWidth(), top + headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureHeader(headerView);
        }
    }

    /**
     * Measured at the list's exact width with unconstrained height; the width and height used for
     * invalidation are recorded from the first measurement only.
     */
    private void measureHeader(View view) {
        if (view != null) {
            measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            if (this.headerWidth == Integer.MIN_VALUE || this.headerHeight == Integer.MIN_VALUE) {
                this.headerWidth = headerView.getMeasuredWidth();
                this.headerHeight = headerView.getMeasuredHeight();
            }
        }
    }

    /**
     * Applies only when the offset changes, moving the header by translation or, below Honeycomb,
     * by top margin. Alpha is 1 + offset / height: an offset of -30 on a 120 px header gives 0.75,
     * and 0 gives fully opaque.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setHeaderOffset(int offset) {
        if (this.headerOffset == Integer.MIN_VALUE
                || this.headerOffset != offset) {
            Logger.e2(TAG, "setHeaderOffset = " + offset);
            this.headerOffset = offset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                headerView.setTranslationY(this.headerOffset);
            } else {
                MarginLayoutParams margin = (MarginLayoutParams) headerView
                        .getLayoutParams();
                margin.topMargin = headerOffset;
                headerView.setLayoutParams(margin);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                float alpha = 1.0f + ((float) offset) / headerView.getMeasuredHeight();
                headerView.setAlpha(alpha);
            }
            invalidate(0, 0, headerWidth, headerHeight);
        }

    }

    @Override
    protected void onScrollFinished() {
        super.onScrollFinished();
    }

    /**
     * Posts a RESET refresh-state event after the base class resets, and shows the floating header
     * again.
     */
    @Override
    protected void onReset() {
        Logger.e2("FloatingAdLog", "onReset is called");
        super.onReset();

        // 收起时展示 title
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        EventBus.getDefault().post(new RefreshStateEvent(State.RESET, false));
    }

    /**
     * While an ad image is showing, the refresh counts as its impression: it is reported, cached
     * and removed from adList, so the next pull picks another ad. A REFRESHING event is then
     * posted.
     */
    @Override
    protected void onRefreshing(boolean doScroll) {
        Logger.d2("FloatingAdLog", "NewsListView onRefreshing");
        super.onRefreshing(doScroll);

        // 展开时不展示 title
        if (headerView != null)
            headerView.setVisibility(View.GONE);
        if (mHasProxyImage && currentAd != null) {
            AdImpressionManager.getInstance().setP2RThisTime();
            AdActionHelper.reportImpression(this.currentAd);
            if (getSourceType() == 2)
                promotionSource = "promotion";
            AdPtrManager.cacheAd(currentAd);
            adList.remove(currentAd);
        }

        EventBus.getDefault().post(new RefreshStateEvent(State.REFRESHING, true));
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();

        if (headerView != null)
            headerView.setVisibility(View.GONE);
    }

    /**
     * The footer text set here is changed by the scroll listener, by pull refreshes and by
     * onFetchComplete, which hides it after a failed fetch.
     */
    @Override
    public void setFooterView(TextView footerView) {
        footerTextView = footerView;
    }

}

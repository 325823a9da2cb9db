/*
 * Pull-to-refresh RecyclerView that shows one feed of news items and drives its loading. setParams
 * builds the adapter and layout on its first call, then creates a DataSource from a Bundle and
 * starts fetching with this view as the callback. Results come back through onFetchComplete, which
 * updates the empty view, the status listener, the pull-header tip and the adapter. A pull-down
 * calls DataSource.refresh, and a scroll listener calls fetchMore as the last rows come near. The
 * adapter is one of three kinds, so most methods branch on its runtime type; attach and detach
 * register and remove a night-mode receiver and an EventBus subscription.
 */
package com.wellatro.news.ui.newslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ArticleItem2;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.CommonBusinessModule;
import unnamed.DataSource;
import unnamed.DataSourceFactory;
import unnamed.FeedPreloader;
import unnamed.FragmentLifecycleCallback;
import unnamed.GlobalDataCache;
import unnamed.IndexedEvent;
import unnamed.NewsItem;
import unnamed.NewsCardAdapter;
import unnamed.NewsListAdapter;
import unnamed.NewsListHost;
import unnamed.NewsListViewNames;
import unnamed.OptionalStockAdapter;
import unnamed.PageEnumIdProvider;
import unnamed.PagedStateEvent;
import unnamed.RecyclerAdapterWrapper;
import unnamed.ReportParams;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.ToastUtils;
import unnamed.ScreenUtil;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.BroadcastHelper;
import unnamed.UserActionReporter;

/**
 * Acts both as host for the adapters, which are constructed with this view, and as the DataSource
 * callback, so every fetch started here reports back into onFetchComplete.
 */
public class NewsRecyclerView extends PullToRefreshRecyclerView implements NewsListHost<RecyclerView, RecyclerView.Adapter>,
        FragmentLifecycleCallback, DataSource.BaseCallback {

    private static final String TAG = NewsRecyclerView.class.getSimpleName();

    /**
     * Set from outside. On a high-performance CPU, onFetchComplete is retried every 100 ms while
     * this is 1, and a value of -1 makes onFetchComplete drop the result.
     */
    private int listViewMovingStatus;
    private NewsListView.KeywordChannelNameListener keywordChannelNameListener;
    private boolean searchMode;
    private NewsListView.SearchErrorListener searchErrorListener;
    private NewsListView.BeforeRefreshListener beforeRefreshListener;
    /**
     * Built by setupAdapter and null until then. Its runtime type (NewsCardAdapter,
     * RecyclerAdapterWrapper or OptionalStockAdapter) decides how data is bound, refreshed and
     * filtered.
     */
    protected RecyclerView.Adapter adapter;
    private String channelId;
    /**
     * Guards setupAdapter so the adapter is built only on the first setParams call.
     * updateRefreshTip shows the no-new-content tip only while this is false, and a pull-down that
     * the source accepts clears it again.
     */
    private boolean initialized = false;
    boolean nightMode = false;
    boolean ignoreEmpty = false;
    String channelName = null;
    /**
     * Passed to the adapter when a source is bound. setParams clears it for source type 16, and
     * nothing in this class sets it back to true.
     */
    boolean allowLoadMore = true;
    private NewsListView.StatusListener statusListener = null;
    private int headerTopSpacing = 0;
    /**
     * Chooses the DataSource kind through DataSourceFactory and also selects the refresh labels,
     * load-more, tip text and report view name.
     */
    private int sourceType = 0;
    private String keyword = null;
    private String wordId = null;
    private String sourceName = null;
    private Bundle params = null;
    private DataSource dataSource = null;
    /**
     * When false, setParams creates the source but does not fetch; resumeLoading later sets it and
     * fetches. hasMoreData returns this flag.
     */
    private boolean loadContentWhenInit = true;
    private int lastReachedPosition = -1;
    /**
     * Supplied by the host through setFooterView. Each setParams call resets its text to the
     * loading string when a new source is set.
     */
    TextView footerView = null;
    private View emptyView;
    /**
     * Read from the params Bundle under the key group. isReady needs it to be non-null and to have
     * a non-empty groupId.
     */
    private ChannelGroup group = null;
    ReportParams pushMeta = null;
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so only one
     * receiver is live per attachment.
     */
    private BroadcastReceiver nightModeReceiver;
    /**
     * True only for adapter type 4. It lowers the scroll threshold for fetchMore, so loading more
     * may start while row 0 is still the first visible row.
     */
    private boolean flatMode = false;

    /**
     * Every constructor mirrors a base-class constructor and then adds the empty view, so
     * onFetchComplete can always toggle it.
     */
    public NewsRecyclerView(Context context) {
        super(context);
        initEmptyView();
    }

    public NewsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmptyView();
    }

    public NewsRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        initEmptyView();
    }

    public NewsRecyclerView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        initEmptyView();
    }

    /**
     * init empty view
     */
    protected void initEmptyView() {
        // Inflated without a parent because addEmptyView attaches it. It starts INVISIBLE and
        // becomes visible only when a fetch leaves the source with no items.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.newslist_empty_tip, null);
        emptyView.setVisibility(View.INVISIBLE);
        addEmptyView(emptyView);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.empty_message);
        TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText(getResources().getString(R.string.empty_tip));
    }

    /**
     * Picks the pull-header color for the user group with the given key. It starts from
     * navi_tab_color_h. Groups whose fromId is groupKeyW, groupKeyY or g90 (any case) use
     * FeedPreloader's tab color resource, and other groups parse bgColor. A missing group or an
     * empty bgColor keeps the default.
     */
    private int resolveTabColor(String unique) {
        ChannelGroup channel = GlobalDataCache.getInstance().getUserData().findGroup(unique);
        int tabcolor = getResources().getColor(R.color.navi_tab_color_h);
        if (channel != null && !TextUtils.isEmpty(channel.bgColor)) {
            if (ChannelGroup.groupKeyW.equals(channel.fromId)
                    || ChannelGroup.groupKeyY.equals(channel.fromId)
                    || "g90".equalsIgnoreCase(channel.fromId)) {
                tabcolor = getResources().getColor(FeedPreloader.getTabColorRes());
            } else {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read. For
                // example, "#FF3300" is applied, while a malformed value leaves the default color.
                try {
                    tabcolor = Color.parseColor(channel.bgColor);
                } catch (IllegalArgumentException e) {
                    // Default color, don't show error log.
                }
            }
        }
        return tabcolor;
    }

    /**
     * Binds the view to a new data source. Because the adapter is built only on the first call,
     * adapterType is ignored on later calls. The Bundle must be non-null, since group is read from
     * it without a check.
     */
    public void setParams(int srcType, Bundle data, int adapterType) {
        if (!initialized) {
            initialized = true;
            setupAdapter(adapterType);
        }
        // Every source type except 10 gets the recommendation pull labels and a header color taken
        // from the group keyed by the device token.
        if (srcType != 10) {
            LoadingLayoutProxy layoutProxy = (LoadingLayoutProxy) getLoadingLayoutProxy(true, false);
            layoutProxy.setReleaseLabel("释放后推荐新内容");
            layoutProxy.setRefreshingLabel("正在努力计算中...");
            layoutProxy.setPullLabel("下拉推荐新内容");
            layoutProxy.setColor(resolveTabColor(CommonBusinessModule.getInstance().deviceToken));
        }
        // The old source is destroyed and its callback cleared before a new one is created, so its
        // late results no longer reach this view.
        if (dataSource != null) {
            dataSource.destroy();
            dataSource.setCallback((DataSource.BaseCallback) null);
        }
        dataSource = null;
        sourceType = srcType;
        params = data;
        if (params != null) {
            // A missing key overwrites the field with null (or true for loadContentWhenInit), so
            // values from an earlier Bundle are not kept.
            channelId = params.getString("channelid");
            keyword = params.getString("keywords");
            wordId = params.getString("wordId");
            sourceName = params.getString("sourcename");
            channelName = params.getString("channelname");
            loadContentWhenInit = params.getBoolean("loadContentWhenInit", true);
        }

        // channelName falls back to sourceName and then to keyword. For example, with no
        // channelname, a null sourcename and keywords "gold", channelName becomes "gold".
        if (channelName == null && sourceName != null) {
            channelName = sourceName;
        }
        if (channelName == null && keyword != null) {
            channelName = keyword;
        }

        // The factory can return null. In that case only an error is logged, and the view keeps no
        // source and binds nothing.
        dataSource = DataSourceFactory.create(sourceType, params);
        group = (ChannelGroup) params.getSerializable("group");
        if (footerView != null) {
            footerView.setText(R.string.list_loading);
        }
        if (dataSource == null) {
            LogUtils.e2(TAG, "get correct data source failed. Close News ListView.");
        } else {
            // Publishes the current source on the application instance.
            HipuApplication.getInstance().mTempDataSource = dataSource;
            if (loadContentWhenInit) {
                dataSource.fetchData(this, null);
            }
            // Checked after fetchData, so a fetch that has just started shows as loading. With
            // loading deferred, the source's own fetching state is reported.
            if (dataSource.isFetching()) {
                if (statusListener != null) {
                    statusListener.setLoading(true);
                }
            } else {
                if (statusListener != null) {
                    statusListener.setLoading(false);
                }
            }
            // Load-more is switched off before binding, so the adapter receives the final flag.
            if (sourceType == 16) {
                allowLoadMore = false;
            }
            // Each adapter kind takes the new source through its own method; the stock adapter
            // gets only the source, not the flags.
            if (adapter instanceof NewsCardAdapter) {
                ((NewsCardAdapter) adapter).bindDataSource(dataSource, sourceType, channelId, ignoreEmpty, allowLoadMore);
            } else if (adapter instanceof RecyclerAdapterWrapper) {
                ((RecyclerAdapterWrapper) adapter).updateItem(dataSource, sourceType, channelId, ignoreEmpty, allowLoadMore);
            } else if (adapter instanceof OptionalStockAdapter) {
                ((OptionalStockAdapter) adapter).updateData(dataSource);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only while loading is deferred: the first call fetches and refreshes the adapter, and
     * later calls do nothing because the flag is then true.
     */
    public void resumeLoading() {
        if (!loadContentWhenInit) {
            loadContentWhenInit = true;
            if (dataSource != null) {
                dataSource.fetchData(this, null);
            }
            if (adapter != null) {
                refreshAdapter();
            }
        }
    }

    public void setPushMeta(ReportParams pushMeta) {
        this.pushMeta = pushMeta;
    }

    @Override
    public boolean isReady() {
        return group != null && !TextUtils.isEmpty(group.groupId);
    }

    @Override
    public ChannelGroup getGroup() {
        return group;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void setFooterView(TextView footerView) {
        this.footerView = footerView;
    }

    /**
     * Reports a click on an item. The view name comes from the source type, or is topic for an
     * ArticleItem2 with displayType 4 or 5. The page enum id comes from a context that implements
     * PageEnumIdProvider, and is 0 otherwise.
     */
    @Override
    public void setItemData(NewsItem item) {
        if (item != null) {
            try {
                RecyclerView view = this.getRefreshableView();
                String[] scope = new String[1];
                if (sourceType == 2) {
                }
                String viewName = NewsListViewNames.getListViewName(sourceType);
                if (item instanceof ArticleItem2) {
                    ArticleItem2 doc = (ArticleItem2) item;
                    // no scope entry is recorded here
                    if (TextUtils.isEmpty(doc.sourceChannelId) || !channelId.startsWith("-")) {
                    }
                    if (doc.displayType == 4 || doc.displayType == 5) {
                        viewName = "topic";
                    }
                }
                Context c = getContext();
                if (c != null) {
                    int enumId = 0;
                    if (c instanceof PageEnumIdProvider) {
                        enumId = ((PageEnumIdProvider) c).getPageEnumid();
                    } else {
                        enumId = 0;
                    }
                    ContentValues extraValues = null;
                    extraValues = new ContentValues();
                    // The scope extra is added only when every slot of scope is non-empty; a null
                    // or empty slot leaves extraValues without it.
                    if (scope != null) {
                        boolean extraNoNull = true;
                        for (int i = 0; i < scope.length; i++) {
                            if (TextUtils.isEmpty(scope[i])) {
                                extraNoNull = false;
                                break;
                            }
                        }
                        if (extraNoNull) {
                            extraValues.put("scope", Arrays.deepToString(scope));
                        }
                    }

                    UserActionReporter.reportDocWithWord(enumId, item, sourceType, keyword, extraValues, 0);
                }
                // The tracker event uses the RecyclerView's context together with the view name
                // chosen above.
                ReportTracker.clickDoc(view.getContext(), viewName);
            } catch (Exception e) {
                UserActionReporter.reportDocWithWord(0, item, sourceType, keyword, null, 0);
                ReportTracker.clickDoc(null, "newslist");
            }
        }
    }

    /**
     * Removal is reported through the same path as a click.
     */
    @Override
    public void removeItemData(NewsItem doc) {
        setItemData(doc);
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public String getWordId() {
        return wordId;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public ReportParams getPushMeta() {
        return pushMeta;
    }

    /**
     * A requestCode of -1 starts the activity without asking for a result; any other value routes
     * the result to the hosting Activity. The transition is overridden after either launch.
     * Outside an Activity context nothing starts and an error is logged.
     */
    @Override
    public void startActivityForResultAt(Intent intent, int enterAnim,
                                         int exitAnim, int requestCode) {
        Context c = getContext();
        if (c instanceof Activity) {
            Activity a = (Activity) c;
            if (requestCode != -1) {
                a.startActivityForResult(intent, requestCode);
            } else {
                a.startActivity(intent);
            }
            a.overridePendingTransition(enterAnim, exitAnim);
        } else {
            LogUtils.e2(TAG, "Cannot launch intent");
        }
    }

    /**
     * Returns the deferral flag, so it is false only while loading waits for resumeLoading.
     */
    @Override
    public boolean hasMoreData() {
        return loadContentWhenInit;
    }

    /**
     * Slides v left by its own width over 300 ms, at a fixed y equal to its layout height; for a
     * width of 720 it moves from x 0 to -720. The adapter action for tag runs when the animation
     * starts, not when it ends.
     */
    @Override
    public void showViewWithTag(View v, final String tag) {
        if (v != null) {
            int w = v.getWidth();
            ViewGroup.LayoutParams p = v.getLayoutParams();
            TranslateAnimation a = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, -w, Animation.ABSOLUTE,
                    p.height, Animation.ABSOLUTE, p.height);
            a.setDuration(300);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    // The card adapter takes tag as a keyword, the wrapper removes the item with
                    // tag from the source, and the stock adapter filters by tag as search text.
                    if (adapter instanceof NewsCardAdapter) {
                        ((NewsCardAdapter) adapter).setKeyword(tag);
                    } else if (adapter instanceof RecyclerAdapterWrapper) {
                        ((RecyclerAdapterWrapper) adapter).removeItem(tag, dataSource);
                    } else if (adapter instanceof OptionalStockAdapter) {
                        ((OptionalStockAdapter) adapter).onSearchText(tag);
                    }
                }
            });
            a.setInterpolator(new AccelerateDecelerateInterpolator());
            v.startAnimation(a);
        }
    }

    /**
     * Marks the host as loading and fetches again with this view as the callback. It does nothing
     * without a source.
     */
    public void reloadData() {
        if (dataSource != null) {
            statusListener.setLoading(true);
            dataSource.fetchData(this, null);
        }
    }

    /**
     * When loading stops, scrolls to the first row with a 10 px offset. In both cases it opens the
     * refresh header if a source exists and no refresh is already running.
     */
    @Override
    public void setLoading(boolean start) {
        if (!start) {
            RecyclerView view = getRefreshableView();
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(0, 10);
            } else if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 10);
            }
        }
        if (dataSource != null && !isRefreshing()) {
            setRefreshing();
        }
    }

    /**
     * Night mode is read once here. Type 1 gives a two-column staggered grid, type 2 a vertical
     * list around NewsListAdapter, type 3 the stock adapter in a vertical list, and type 4 the
     * card adapter with no layout manager set here. Any other value leaves adapter null.
     */
    protected void setupAdapter(int adapterType) {
        nightMode = ThemeManager.getInstance().isNightMode();
        flatMode = (adapterType == 4) ? true : false;
        RecyclerView view = getRefreshableView();
        if (adapterType == 1) {
            adapter = new NewsCardAdapter(this);
            view.setAdapter(adapter);
            view.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else if (adapterType == 2) {
            adapter = new RecyclerAdapterWrapper(new NewsListAdapter(this));
            view.setAdapter(adapter);
            view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        } else if (adapterType == 3) {
            adapter = new OptionalStockAdapter(getContext());
            view.setAdapter(adapter);
            view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        } else if (adapterType == 4) {
            adapter = new NewsCardAdapter(this);
            view.setAdapter(adapter);
        }
        setupListeners();
    }

    /**
     * Header text is light gray on the night panel color and darker gray on the day panel color;
     * the night-mode receiver repeats this when the theme changes.
     */
    private void setupListeners() {
        if (nightMode) {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(0xAC, 0xAC, 0xAC));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg_nt));
        } else {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(0x77, 0x77, 0x77));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg));
        }

        // Lets the list scroll while the header is refreshing.
        setScrollingWhileRefreshingEnabled(true);
        // On pull down, the channel source is reported, a loading broadcast is sent, and a refresh
        // is requested. With no dataSource the refresh is treated as refused.
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The before-refresh hook runs before reporting and broadcasting, so the host sees
                // the pull first.
                if (beforeRefreshListener != null) {
                    beforeRefreshListener.onBeforeRefresh();
                }
                Context context = getContext();
                if (context != null) {
                    ChannelInfo2 channel = GlobalDataCache.getInstance().getChannel(channelId,
                            CommonBusinessModule.getInstance().deviceToken);
                    if (context instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportChannelSource(
                                ((HipuBaseAppCompatActivity) context).getPageEnumid(),
                                channel, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, sourceType);
                    }
                }
                ReportTracker.onEvent(NewsRecyclerView.this.getContext(), "refreshNewsList");
                Intent mIntent = new Intent("com.hipu.wellatro.newslist_loading");
                mIntent.putExtra("loading", true);
                NewsRecyclerView.this.getContext().sendBroadcast(mIntent);
                // When there is no source or the source declines the refresh, the header is closed
                // and a loading-false broadcast is sent after 600 ms, so the header does not stay
                // open. When the refresh is accepted, initialized is cleared.
                if (dataSource == null || !dataSource.refresh(DataSource.PULLDOWN_REFRESH)) {
                    NewsRecyclerView.this.postDelayed(new Runnable() {
                        public void run() {
                            NewsRecyclerView.this.onRefreshComplete();
                            Intent mIntent = new Intent("com.hipu.wellatro.newslist_loading");
                            mIntent.putExtra("loading", false);
                            NewsRecyclerView.this.getContext().sendBroadcast(mIntent);
                        }
                    }, 600);
                } else {
                    initialized = false;
                }
            }

        });
        // Runs on each scroll event once the source has items, and asks for more when the visible
        // window comes within triggerCount rows of the end. For example, in a linear list with
        // first=15, children=4 and items=20, 19 > 18 loads more; with first=14, 18 > 18 does not.
        getRefreshableView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dataSource == null) {
                    return;
                }
                ArrayList<NewsItem> datas = dataSource.getItems();
                if (datas == null || datas.isEmpty()) {
                    return;
                }
                RecyclerView refreshableView = getRefreshableView();
                RecyclerView.LayoutManager layoutManager = refreshableView.getLayoutManager();
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItem = 0;
                // Trigger distance is 6 rows for the staggered grid and 2 for a linear list.
                int triggerCount = 2;
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    triggerCount = 6;
                    int[] firstVisibleItems = null;
                    // Passing null lets the layout manager allocate an array sized to its span
                    // count.
                    firstVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItems);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        firstVisibleItem = firstVisibleItems[0];
                        // Takes the smallest first position across the columns, so the topmost
                        // visible row counts.
                        for (int i = 1; i < firstVisibleItems.length; i++) {
                            if (firstVisibleItem > firstVisibleItems[i]) {
                                firstVisibleItem = firstVisibleItems[i];
                            }
                        }
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    triggerCount = 2;
                }
                if ((firstVisibleItem + childCount) > (itemCount - triggerCount)) {
                    // At the end of the data the card adapter updates its footer text instead of
                    // fetching.
                    if (dataSource.isEnd()) {
                        if (adapter instanceof NewsCardAdapter) {
                            ((NewsCardAdapter) adapter).updateFooterText();
                        }
                    } else {
                        // Outside flat mode the first visible position must be above 2, so a list
                        // still showing rows 0 to 2 at the top does not load more. In both modes
                        // fewer than 30 children must be laid out.
                        if (firstVisibleItem > (flatMode ? -1 : 2) && childCount < 30) {
                            dataSource.fetchMore();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }

    /**
     * Delivered on the main thread while the view is attached. Only PagedStateEvent and
     * IndexedEvent rebuild the adapter, and other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent in) {
        if (in instanceof PagedStateEvent || in instanceof IndexedEvent) {
            refreshAdapter();
        }
    }

    public void setListViewMovingStatus(int status) {
        listViewMovingStatus = status;
    }

    public void setOnkeywordChannelNameListener(NewsListView.KeywordChannelNameListener listener) {
        keywordChannelNameListener = listener;
    }

    /**
     * On a CPU that is not high-performance, the call is repeated every 300 ms with the same
     * arguments until the view spans the full screen width. On other CPUs it is repeated every 100
     * ms while the moving status is 1. Neither retry has a limit.
     */
    @Override
    public void onFetchComplete(final int errorCode, final boolean finished, final int errorStrId) {
        if (!HipuApplication.getInstance().isHighPerformanceCPU()) {
            Rect newsTabListLocation = new Rect();
            getGlobalVisibleRect(newsTabListLocation);
            int screenWidth = ScreenUtil.getScreenWidth();
            // For example, on a 1080-pixel-wide screen a visible rect from 540 to 1080 causes a
            // retry, while one from 0 to 1080 goes on.
            if (newsTabListLocation.left != 0 || newsTabListLocation.right != screenWidth) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFetchComplete(errorCode, finished, errorStrId);
                    }
                }, 300);
                return;
            }
        } else if (listViewMovingStatus == 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFetchComplete(errorCode, finished, errorStrId);
                }
            }, 100);
            return;
        }
        if (listViewMovingStatus == -1) {
            return;
        }
        // Only a result with error code 0 sends the loading-false broadcast.
        if (errorCode == 0) {
            Intent mIntent = new Intent("com.hipu.wellatro" + ".newslist_loading");
            mIntent.putExtra("loading", false);
            getContext().sendBroadcast(mIntent);
        }
        if (statusListener != null) {
            statusListener.setLoading(false);
        }
        // The empty view shows only when a source exists and has no items; with no source it stays
        // hidden.
        if (dataSource != null && dataSource.getItems().size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        // A toast appears only for a successful, unfinished fetch with a positive string id other
        // than network_error.
        if (errorCode == 0 && !finished) {
            if (errorStrId > 0 && errorStrId != R.string.network_error) {
                ToastUtils.showToastRes(errorStrId, false);
            }
        }
        // Only source type 1 is told of the successful fetch.
        if (errorCode == 0) {
            if (sourceType == 1) {
                dataSource.onFetchSucceeded();
            }
        }
        if (errorCode == 0) {
            updateRefreshTip();
        }
        // The empty flag and the adapter rebuild happen only for finished fetches, so partial
        // results are not redrawn here.
        if (finished) {
            ArrayList<NewsItem> datas = dataSource.getItems();
            if (statusListener != null) {
                statusListener.setLoading(false);
                if (datas == null || datas.size() < 1) {
                    statusListener.setEmpty(true);
                } else {
                    statusListener.setEmpty(false);
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Scrolls back to GlobalDataCache.currentPosition when it is outside the visible range; a
     * negative value means there is nothing to restore. Positions 0 and 1 map to 0. For example,
     * position 25 with rows 3..9 visible scrolls to 25 with a 10 px offset, and position 1 with
     * rows 5..9 visible scrolls to 0.
     */
    public void restoreScrollPosition() {
        final int currentPosition = GlobalDataCache.getInstance().currentPosition;
        if (currentPosition >= 0) {
            RecyclerView view = getRefreshableView();
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            // Sized for the two-column grid that setupAdapter creates; StaggeredGridLayoutManager
            // rejects an array shorter than its span count.
            int[] firstVisibleItems = new int[2];
            int[] lastVisibleItems = new int[2];
            int firstVisible = 0, lastVisible = 0;
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)
                        layoutManager;
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems.length > 0)
                    firstVisible = firstVisibleItems[0];
                lastVisibleItems = staggeredGridLayoutManager.findLastVisibleItemPositions(firstVisibleItems);
                if (lastVisibleItems.length > 0)
                    lastVisible = lastVisibleItems[lastVisibleItems.length - 1];
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            }
            if (currentPosition < firstVisible || currentPosition > lastVisible) {
                // Posted so the scroll runs after pending layout, and the layout manager is looked
                // up again at that point.
                post(new Runnable() {
                    @Override
                    public void run() {
                        int selection = currentPosition;
                        if (selection <= 1) selection = 0;
                        RecyclerView view = getRefreshableView();
                        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                        if (layoutManager instanceof StaggeredGridLayoutManager) {
                            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(selection, 10);
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(selection, 10);
                        }
                    }
                });
            }
        }
    }

    /**
     * The card adapter rebuilds its rows and is then notified, the wrapper refreshes itself, and
     * the stock adapter reloads from the source. A null adapter is left untouched.
     */
    private void refreshAdapter() {
        if (adapter instanceof NewsCardAdapter) {
            ((NewsCardAdapter) adapter).rebuildItems();
            adapter.notifyDataSetChanged();
        } else if (adapter instanceof RecyclerAdapterWrapper) {
            ((RecyclerAdapterWrapper) adapter).refresh();
        } else if (adapter instanceof OptionalStockAdapter) {
            ((OptionalStockAdapter) adapter).setStockData(dataSource);
        }
    }

    public void setSearchErrorListener(NewsListView.SearchErrorListener listener) {
        searchErrorListener = listener;
    }

    /**
     * Sets the pull-header tip after a successful fetch, and skips it when there is no status
     * listener or for source types 14, 16 and 26. If nothing new arrived, a tip is shown only
     * while initialized is false. Otherwise the new count is formatted into the joke, hot or
     * general string; for example, 8 new items with source type 5 give has_new_hot_news with 8.
     */
    private void updateRefreshTip() {
        if (statusListener == null || sourceType == 14
                || sourceType == 16 ||
                sourceType == 26) {
            return;
        }

        try {
            // Both the fetched count and the new count must be at least 1 to report new items.
            if (dataSource.getFetchedCount() < 1 || dataSource.getNewCount() < 1) {
                if (!initialized) {
                    if (sourceType == 29) {
                        getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string
                                .stock_pull_to_refresh_complete));
                    } else if (sourceType == 5) {
                        getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.hot_no_new_news));
                    } else {
                        updateNoNewsTip();
                    }
                }

            } else if (dataSource.getItems().size() > 0 &&
                    ArticleItem2.class.isAssignableFrom(dataSource.getItems().get(0).getClass()) &&
                    ((ArticleItem2) dataSource.getItems().get(0)).isJoke()) {
                getLoadingLayoutProxy().setRefreshTip(getContext()
                        .getString(R.string.has_new_jokes, dataSource.getNewCount()));
            } else {
                if (sourceType == 5) {
                    getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.has_new_hot_news, dataSource.getNewCount()));
                } else {
                    getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.has_new_news, dataSource.getNewCount()));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Search mode takes priority, then network state picks between the no-new-news tip and the
     * not-sent network tip.
     */
    private void updateNoNewsTip() {
        if (searchMode) {
            getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.search_no_new_news));
        } else if (NetworkUtils.isConnected()) {
            getLoadingLayoutProxy().setRefreshTip(getContext().getString(R.string.no_new_news));
        } else {
            getLoadingLayoutProxy().setRefreshTip(getContext()
                    .getString(R.string.network_error_not_commit));
        }
    }

    public void setStatusListener(NewsListView.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setOnBeforeRefreshListener(NewsListView.BeforeRefreshListener listener) {
        beforeRefreshListener = listener;
    }

    /**
     * Only the card adapter gets a header: the view's top padding becomes headerTopSpacing, a
     * spacer marker is inserted at position 0, and the view is set as the header. Call
     * setHeaderTopSpacing first for the padding to apply. Other adapters ignore the call.
     */
    public void highlightView(View docView) {
        if (adapter instanceof NewsCardAdapter) {
            docView.setPadding(docView.getPaddingLeft(), headerTopSpacing, docView.getPaddingRight(),
                    docView.getPaddingBottom());
            ((NewsCardAdapter) adapter).insertItem(0, NewsCardAdapter.SPACER_MARKER, 2);
            ((NewsCardAdapter) adapter).setHeaderView(docView);
        }
    }

    /**
     * Top spacing of the highlighted header, the same as the first row's top decoration.
     */
    public void setHeaderTopSpacing(int topSpacing) {
        headerTopSpacing = topSpacing;
    }

    public int getLastReachedPosition() {
        return lastReachedPosition;
    }

    /**
     * Search mode blocks pull-down entirely; otherwise the base class decides.
     */
    protected boolean isReadyForPullStart() {
        if (searchMode) {
            return false;
        } else {
            return super.isReadyForPullStart();
        }
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Registers the night-mode receiver and the EventBus subscription on each attach;
     * onDetachedFromWindow removes both, so repeated attach and detach keep them paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //监听night mode
        nightModeReceiver = BroadcastHelper.register(getContext(), new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                final RecyclerView.Adapter adapter;
                if (ThemeManager.getInstance().isNightMode()) {
                    getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(0xAC, 0xAC, 0xAC));
                    getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg_nt));
                } else {
                    getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(0x77, 0x77, 0x77));
                    getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg));
                }
                // Redraws every row through this view's own adapter field after recoloring the
                // header.
                adapter = getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the field set by setupAdapter, which is null before the first setParams call.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed before the base detach and EventBus afterwards, so no event is
        // handled once detachment finishes.
        BroadcastHelper.unregister(getContext(), nightModeReceiver);
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This and the three lifecycle methods below forward to the adapter only when it implements
     * FragmentLifecycleCallback; otherwise they do nothing.
     */
    @Override
    public void onHide() {
        if (adapter instanceof FragmentLifecycleCallback) {
            ((FragmentLifecycleCallback) adapter).onHide();
        }
    }

    @Override
    public void onShow() {
        if (adapter instanceof FragmentLifecycleCallback) {
            ((FragmentLifecycleCallback) adapter).onShow();
        }
    }

    @Override
    public void onLoadStart() {
        if (adapter instanceof FragmentLifecycleCallback) {
            ((FragmentLifecycleCallback) adapter).onLoadStart();
        }
    }

    @Override
    public void onRelease() {
        if (adapter instanceof FragmentLifecycleCallback) {
            ((FragmentLifecycleCallback) adapter).onRelease();
        }
    }
}

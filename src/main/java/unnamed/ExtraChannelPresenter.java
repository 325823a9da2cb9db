/*
 * Presents a news feed list by driving a shared NewsListManager singleton and pushing its results
 * into a NewsListContract view. loadData and onResume create the main-thread Handler and the data
 * source on demand, and both then go through the one LoadResultListener set in initDataSource.
 * That listener defers work until the list is laid out at full screen width, then shows items, an
 * empty view or a toast, plus a refresh tip. Loading state is announced app-wide by broadcasts
 * that start in loadData and end on a first-page result or a timed fallback. stop tears the data
 * source and handler down, so a later loadData or onResume builds them again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.yidianhao.tutorial.WellaTroHaoTutorialActivity;

import java.util.ArrayList;

public class ExtraChannelPresenter implements NewsListContract.NewsListPresenter {
    private NewsListContract.NewsListView view;
    private NewsListManager dataSource;
    /**
     * Set by onTabChanged: -1 makes load results be ignored, and 1 makes them retry every 100 ms
     * while the view reports no visible range.
     */
    private int refreshMode;
    /**
     * Picks which refresh tip showRefreshTip shows; it stays 0 until setChannelType is called.
     */
    private int channelType;
    private Handler handler;
    /**
     * Fallback end of a refresh, posted by loadData when reload does not start a load, so the pull
     * indicator and the loading broadcast still finish.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            view.onRefreshComplete();
            sendLoadingBroadcast(false);
        }
    };

    public ExtraChannelPresenter(NewsListContract.NewsListView view) {
        // The view is given this presenter at once, so it can call back before start runs.
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onTabChanged(int mode) {
        refreshMode = mode;
    }

    @Override
    public void start() {
        // The initial load only happens when the view confirms its toolbar padding; otherwise it
        // waits for a later onResume.
        if (view.adjustToolbarPadding()) {
            onResume();
        }
    }

    @Override
    public void stop() {
        // Expects initDataSource to have run; clearing the listener stops late results from
        // reaching a view that is going away.
        dataSource.releaseData();
        dataSource.setListener(null);
        dataSource = null;
        if (handler != null) {
            // Drops a pending refresh-complete callback so it cannot fire after teardown.
            handler.removeCallbacks(refreshRunnable);
        }
        handler = null;
    }

    /**
     * Lazily creates the handler and, only the first time, hooks the singleton's result listener
     * and starts a refresh; loadData and onResume call this whenever either field is null.
     */
    private void initDataSource() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        if (dataSource == null) {
            dataSource = NewsListManager.getInstance();
            dataSource.setListener(new NewsListManager.LoadResultListener() {

                @Override
                public void onLoadResult(final int offset, final boolean isLoadMore, final int errCode) {
                    if (!view.adjustToolbarPadding()) {
                        return;
                    }

                    // Index 0 is compared with 0 and index 2 with the screen width: for a 1080 px
                    // screen, only a range starting at 0 with 1080 at index 2 goes on, and any
                    // other result re-runs this method 300 ms later with the same arguments.
                    int[] visibleRange = view.getVisibleRange();
                    if (visibleRange != null) {
                        int width = ScreenUtil.getScreenWidth();
                        if (visibleRange[0] != 0 || visibleRange[2] != width) {
                            // wait until the list is laid out at full width
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadResult(offset, isLoadMore, errCode);
                                }
                            }, 300);
                            return;
                        }
                    } else if (refreshMode == 1) {
                        // With no visible range yet in mode 1, the same result is retried every
                        // 100 ms until the view can report one.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLoadResult(offset, isLoadMore, errCode);
                            }
                        }, 100);
                        return;
                    }

                    if (refreshMode == -1) {
                        return;
                    }

                    view.setLoadingVisible(false);
                    // Offset 0 marks a first-page result, which ends the loading broadcast started
                    // in loadData and later triggers the refresh tip.
                    if (offset == 0) {
                        sendLoadingBroadcast(false);
                    }

                    // Error code 46 on a non-paged load switches the view to its alternate content
                    // state and empties the shared item list.
                    if (!isLoadMore && errCode == 46) {
                        view.setContentState(true);
                        dataSource.getItems().clear();
                        dataSource.releaseData();
                    } else {
                        view.setContentState(false);
                        view.showEmptyView(dataSource.getItems().size() < 1);
                        // An empty first load shows only the error toast, and only for offset 0;
                        // any other case pushes the items, replacing the list when offset is 0.
                        if (!isLoadMore && dataSource.getItems().size() < 1) {
                            if (offset == 0) {
                                ToastUtils.showToastRes(errCode, false);
                            }
                        } else {
                            dataSource.releaseData();
                            view.showItems(dataSource.getItems(), offset == 0);
                        }
                        if (offset == 0) {
                            showRefreshTip();
                        }
                    }

                }
            });
            dataSource.refresh();
        }
    }

    /**
     * Picks the message shown after a first-page refresh: channel types 14, 16 and 26 show none,
     * and a positive data offset together with at least one new item gives a count message.
     */
    private void showRefreshTip() {
        int type = channelType;
        if (type == 14
                || type == 16
                || type == 26) {
            return;
        }

        try {
            if (dataSource.getDataOffset() >= 1 && dataSource.getNewItemCount() >= 1) {
                if (dataSource.getItems().size() > 0) {
                    NewsItem item = dataSource.getItems().get(0);
                    // A joke article at the head of the list switches to the joke wording, e.g. 7
                    // new items gives the has-new-jokes text with 7.
                    if (ArticleItem2.class.isAssignableFrom(item.getClass())) {
                        ArticleItem2 article = (ArticleItem2) item;
                        if (article.isJoke()) {
                            view.updateRecyclerData(R.string.has_new_jokes,
                                    new Object[]{dataSource.getNewItemCount()});
                            return;
                        }
                    }
                }
                if (type == 5) {
                    view.updateRecyclerData(R.string.has_new_hot_news,
                            new Object[]{dataSource.getNewItemCount()});
                } else {
                    view.updateRecyclerData(R.string.has_new_news,
                            new Object[]{dataSource.getNewItemCount()});
                }
            } else {
                if (type == 29) {
                    view.updateRecyclerData(R.string.stock_pull_to_refresh_complete);
                } else if (type == 5) {
                    view.updateRecyclerData(R.string.hot_no_new_news);
                } else {
                    showNoNewsTip();
                }
            }
        } catch (Exception e) {
        }
    }

    private void showNoNewsTip() {
        // With no new items the tip tells the user whether the network is the cause.
        if (NetworkUtils.isConnected()) {
            view.updateRecyclerData(R.string.no_new_news);
        } else {
            view.updateRecyclerData(R.string.network_error_not_commit);
        }
    }

    public void setChannelType(int type) {
        channelType = type;
    }

    /**
     * Starts a user refresh: reports it, broadcasts loading=true and scrolls to the top before
     * reloading.
     */
    @Override
    public void loadData() {
        if (dataSource == null || handler == null) {
            initDataSource();
        }

        reportRefresh();
        sendLoadingBroadcast(true);

        view.scrollToTop();
        // When reload returns false no result is expected, so the indicator is closed 600 ms later
        // by refreshRunnable instead of by the listener.
        if (!dataSource.reload()) {
            handler.postDelayed(refreshRunnable, 600);
        }
    }


    @Override
    public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount, int threshold) {
        // Fires near the end of the list, e.g. first 10, visible 8, total 20, threshold 3 gives 18
        // > 17.
        if ((firstVisibleItem + visibleItemCount) > (totalItemCount - threshold)) {
            if (!dataSource.canLoadMore()) {
                // Once nothing more can be loaded the adapter is reset; paging also needs the user
                // past the first three rows and fewer than 30 rows on screen.
                view.resetAdapter();
            } else if (firstVisibleItem > 2 && visibleItemCount < 30) {
                dataSource.loadNextPage();
            }
        }
    }

    private void reportRefresh() {
        // Assumes the view is a WeMediaFeedFragment. The channel source is reported only from a
        // HipuBaseAppCompatActivity, but the event is sent even when context is null.
        Context context = ((WeMediaFeedFragment) view).getContext();
        if (context != null) {
            ChannelInfo2 groupSource = GlobalDataCache.getInstance().getUserData().getChannel("g90");
            if (context instanceof HipuBaseAppCompatActivity) {
                UserActionReporter.reportChannelSource(((HipuBaseAppCompatActivity)context).getPageEnumid(),
                        groupSource,
                        CommonBusinessModule.getInstance().deviceToken,
                        CommonBusinessModule.getInstance().pushToken,
                        channelType);
            }
        }
        ReportTracker.onEvent(context, "refreshNewsList");
    }

    /**
     * Needs the view to be a WeMediaFeedFragment with a non-null context.
     */
    private void sendLoadingBroadcast(boolean loading) {
        Intent intent = new Intent("com.hipu.wellatro.newslist_loading");
        intent.putExtra("loading", loading);
        ((WeMediaFeedFragment) view).getContext().sendBroadcast(intent);
    }

    /**
     * Reports the data source's canLoadMore value.
     */
    public boolean hasCachedData() {
        return dataSource.canLoadMore();
    }

    public int getNewsCount() {
        return dataSource.getNewItemCount();
    }

    @Override
    public void onResume() {
        // Builds the data source if stop or no earlier call created it, which also starts a
        // refresh the first time.
        if (dataSource == null || handler == null) {
            initDataSource();
        }
        if (dataSource != null) {
            // The app-wide update flag is cleared only when reload starts, so a refused reload is
            // tried again on the next resume; without a change, cached data is loaded instead.
            if (HipuApplication.getInstance().weMediaUpdated || dataSource.checkChannelChanged()) {
                if (dataSource.reload()) {
                    HipuApplication.getInstance().weMediaUpdated = false;
                    view.setLoadingVisible(true);
                }
            } else if (dataSource.loadFromCache()) {
                view.setLoadingVisible(true);
            }
        }
    }

    @Override
    public void onTutorialClick() {
        WellaTroHaoTutorialActivity.launchActivity(((WeMediaFeedFragment) view).getActivity());
        ChannelInfo2  yidianhaoChannel = GlobalDataCache.getInstance().getUserData().getChannel("g90");
        // Stays null unless the g90 channel exists and has a non-empty id.
        String channelId = null;
        if (yidianhaoChannel != null && !TextUtils.isEmpty(yidianhaoChannel.channelId)) {
            channelId = yidianhaoChannel.channelId;
        }

        new UserActionReporter.ActionSender(801)
                .setPage(17)
                .setCard(705)
                .setChannelFromId("u25582")
                .setChannelId(channelId)
                .setGroupId(CommonBusinessModule.getInstance().deviceToken)
                .setGroupFromId("g90")
                .send();
    }

    /**
     * Copies the current items into an app-wide temporary data source so they are kept after
     * pause.
     */
    @Override
    public void onPause() {
        ChannelInfo2 channel = dataSource.getChannel();
        // This anonymous source only collects what onDataLoaded receives; fetchData does nothing,
        // so it never loads by itself.
        HipuApplication.getInstance().mTempDataSource = new DataSource(channel.channelId, channel.fromId, "g90", "g90") {
            @Override
            public void onDataLoaded(Object callback, ArrayList<NewsItem> list) {
                // Null or empty lists are ignored and anything else is appended to newsList.
                if (list != null && list.size() > 0) {
                    newsList.addAll(list);
                }
            }

            @Override
            protected void fetchData(int off, int size, boolean refresh) {
            }
        };
        HipuApplication.getInstance().mTempDataSource.onDataLoaded(null, (ArrayList) dataSource.getItems());
    }

    /**
     * All three getters read the data source, so they need it to exist, which loadData or onResume
     * ensure.
     */
    public String getSourceId() {
        return dataSource.getChannel().fromId;
    }

    public String getChannelName() {
        return dataSource.getChannel().channelId;
    }

    public String getPageToken() {
        return dataSource.getChannelId();
    }
}

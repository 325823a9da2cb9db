/*
 * onCreateView inflates the subclass's layout and stores its single list view under three field
 * names. A pull-to-refresh setting made earlier is applied once that view exists. The refresh,
 * refreshList, refreshContent and reload entry points, and becoming visible, all end in
 * refreshData, which subclasses override to load. The channel pager drives the page through
 * setScrollState, setVisibleState and getSourceTag.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.news.R;
import com.wellatro.news.ui.newslist.NewsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the fragments that show one news list. The layout of getLayoutId (or getLayoutResId)
 * holds the list view T with the id news_list, and may hold a loading view (loadingAnimation)
 * and an empty view (empty_view) that setLoading and setEmpty show. Subclasses know the list as
 * listView, recyclerView or newsListView: the same view.
 */
public abstract class BaseListFragment<T extends View> extends ContentFragment implements NewsListView.StatusListener, ListStatusCallback {

    /**
     * Told how many items the list now shows, e.g. to let the user step through them.
     */
    public interface StateListener {
        void updateState(int countOfNow, Object data);
    }

    protected T listView;
    protected T recyclerView;
    protected T newsListView;

    protected View rootView;
    protected List<View> headerViews;
    protected View headerView;
    protected Object headerCallback;
    protected StateListener stateListener;
    protected NewsListView.KeywordChannelNameListener keywordListener;
    protected NewsListView.KeywordChannelNameListener keywordChannelNameListener;
    protected ReportParams pushMeta;
    protected String channelId;
    protected String channelType;
    protected String keywords;
    protected int sourceType;
    protected boolean searchMode = false;
    protected boolean bookEnabled = false;
    protected boolean pullRefreshDisabled = false;

    /**
     * A subclass must override getLayoutId or getLayoutResId, because the default 0 is not a
     * layout resource and inflate cannot use it.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // This is an unchecked cast, so with erasure no type check happens on this line.
        T list = (T) rootView.findViewById(R.id.news_list);
        listView = list;
        recyclerView = list;
        newsListView = list;
        // Applies a setPullRefreshDisabled call made before the view existed. The flag is kept, so
        // a recreated view gets the same setting.
        if (pullRefreshDisabled) {
            applyPullRefreshDisabled();
        }
        return rootView;
    }

    public T getListView() {
        return listView;
    }

    /**
     * The list as a pull-to-refresh view; null when it is not one.
     */
    public PullToRefreshBase getPullRefreshView() {
        // instanceof is false for null, so before onCreateView this also returns null.
        return listView instanceof PullToRefreshBase ? (PullToRefreshBase) listView : null;
    }

    public boolean isRefreshing() {
        PullToRefreshBase view = getPullRefreshView();
        return view != null && view.isRefreshing();
    }

    /**
     * The base does not read force. Every refresh path reaches refreshData, so overriding that one
     * method serves them all.
     */
    public void refresh(boolean force) {
        refreshData();
    }

    public void refreshList(boolean force) {
        refresh(force);
    }

    public void refreshData() {
    }

    public void refreshContent() {
        refreshData();
    }

    public void reload() {
        refreshData();
    }

    public void setPullRefreshDisabled(boolean disabled) {
        pullRefreshDisabled = disabled;
        // Before the view exists, getPullRefreshView is null, so only the flag is stored here and
        // onCreateView applies it later.
        applyPullRefreshDisabled();
    }

    private void applyPullRefreshDisabled() {
        PullToRefreshBase view = getPullRefreshView();
        if (view != null) {
            view.setPullToRefreshEnabled(!pullRefreshDisabled);
        }
    }

    public void applyNestedScrolling(boolean enabled) {
        if (listView != null) {
            // Does nothing until onCreateView has set listView.
            listView.setNestedScrollingEnabled(enabled);
        }
    }

    /**
     * Header views are added to the list when its view is made.
     */
    public void addHeaderView(View view) {
        // The list is created lazily and duplicates are not filtered, so a view added twice is
        // kept twice.
        if (headerViews == null) {
            headerViews = new ArrayList<>();
        }
        headerViews.add(view);
    }

    public void setHeaderView(View view) {
        headerView = view;
        // The view becomes the single headerView and is also appended to headerViews.
        addHeaderView(view);
    }

    public void setHeaderCallback(Object callback) {
        headerCallback = callback;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setBookEnabled(boolean enabled) {
        bookEnabled = enabled;
    }

    public void setKeywordChannelNameListener(NewsListView.KeywordChannelNameListener listener) {
        keywordListener = listener;
        // The same listener is stored in both fields, so subclasses see it whichever field they
        // read.
        keywordChannelNameListener = listener;
    }

    public void setLetUserInputListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setLoading(boolean animate) {
        showChild(R.id.loadingAnimation, animate);
    }

    @Override
    public void setEmpty(boolean animate) {
        showChild(R.id.empty_view, animate);
    }

    private void showChild(int id, boolean show) {
        // Before onCreateView, or when the layout lacks the child, nothing happens. The flag only
        // chooses between VISIBLE and GONE.
        View child = rootView == null ? null : rootView.findViewById(id);
        if (child != null) {
            child.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setListScrollState(int state) {
    }

    /** The channel pager's calls: its page scrolls, or is shown (a load put off until then starts). */
    @Override
    public void setScrollState(int state) {
        setListScrollState(state);
    }

    @Override
    public void setVisibleState(boolean visible) {
        // Becoming visible runs refreshContent and so refreshData, while becoming hidden does
        // nothing.
        if (visible) {
            refreshContent();
        }
    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onLoadMoreRequested() {
    }

    /** The pager finds a page's channel by it. */
    @Override
    public String getSourceTag() {
        // Null until a subclass sets channelId.
        return channelId;
    }

    public void onSearchModeChanged(boolean searchMode) {
        // The mode is only recorded here, and the base does not reload.
        this.searchMode = searchMode;
    }

    public void onEditorModeChanged(boolean isEditorModeNow) {
    }

    protected void reportVisibleItems() {
    }

    public void runOnUiThreadRefresh() {
    }

    public void showEmptyPushTip(boolean isEmpty) {
    }

    protected void onBeforeRefresh() {
    }

    public void setUserVisible(boolean visible) {
        // Forwards to onUserVisibleChanged, the hook subclasses override.
        onUserVisibleChanged(visible);
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    protected void onEmptyAction() {
    }

    public void onNetworkRetry() {
    }

    public void onTabChanged(int index) {
    }
}

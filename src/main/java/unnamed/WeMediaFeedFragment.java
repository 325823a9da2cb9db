package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.yidianhao.feed.WellatroHaoRecyclerView;

import java.util.List;

/**
 * Fragment that shows the feed list; it forwards lifecycle and list events to its presenter and
 * ignores view updates once detached or before its views exist.
 */
public class WeMediaFeedFragment extends ContentFragment implements ListStatusCallback, NewsListContract.NewsListView {
    private View loadingView;
    private View tutorialView;
    private WellatroHaoRecyclerView recyclerView;
    private ViewGroup rootView;

    private NewsListContract.NewsListPresenter presenter;
    private WeMediaFeedAdapter adapter;

    @Override
    public void setPresenter(NewsListContract.NewsListPresenter presenter) {
        setInitListener(presenter);
    }

    public static WeMediaFeedFragment newInstance() {
        return new WeMediaFeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.news_list_fragment_layout, container, false);
        // Views are built before the presenter starts, so calls made from start() find the list
        // and adapter ready.
        initViews();
        // The presenter must be set before this point; a null presenter throws
        // NullPointerException here.
        presenter.start();
        return rootView;
    }

    private void initViews() {
        // The stub's layout must be set before inflate(), which replaces the stub with that
        // layout.
        ViewStub listStub = (ViewStub) rootView.findViewById(R.id.listStub);
        listStub.setLayoutResource(R.layout.news_list_component_yidianhao_recycler);

        loadingView = rootView.findViewById(com.wellatro.ad.R.id.loadingAnimation);

        tutorialView = rootView.findViewById(R.id.tutorialEntrance);
        tutorialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (presenter != null) {
                    presenter.onTutorialClick();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // bind view
        recyclerView = (WellatroHaoRecyclerView) listStub.inflate();
        recyclerView.setLoadingProxyParams(
                R.string.ptr_release_label, R.string.ptr_refreshing_label,
                R.string.ptr_pull_label, getTabColor("g90"));
        recyclerView.setPresenterListener(new PresenterListener() {
            @Override
            public void onPullRefresh() {
                // A pull that happens during a manual refresh does not load again, since the
                // manual refresh has already asked for data.
                if (recyclerView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    presenter.loadData();
                }
            }

            @Override
            public void onScrolled(int dx, int dy, int pastVisibleItems, int visibleItemCount) {
                presenter.onScrolled(dx, dy, pastVisibleItems, visibleItemCount);
            }
        });

        recyclerView.setEmptyViewInfo(R.layout.newslist_empty_tip,
                R.string.empty_tip,
                R.drawable.empty_message);

        recyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));

        // Horizontal padding is forced to zero while the top and bottom padding are kept.
        recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, recyclerView.getPaddingBottom());
        // The adapter gets the presenter as it is now, so a presenter set later does not reach it.
        adapter = new WeMediaFeedAdapter(getActivity(), presenter);
        recyclerView.getRefreshableView().setAdapter(adapter);
    }

    // 置顶并刷新
    @Override
    public void scrollToTop() {
        // Jumping to position 0 and then with offset 0 puts the first row flush at the top before
        // the refresh starts; nothing is started if a refresh is already running.
        if (recyclerView != null) {
            recyclerView.getRefreshableView().scrollToPosition(0);
            if (!recyclerView.isRefreshing()) {
                if (recyclerView.getRefreshableView() != null) {
                    ((LinearLayoutManager) (recyclerView.getRefreshableView().getLayoutManager())).scrollToPositionWithOffset(0, 0);
                }
                recyclerView.setRefreshing();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Kept: a view rebuilt while the fragment stays (back stack, detach) starts it again.
            presenter.stop();
        }

        if (recyclerView != null) {
            // Detached so the list no longer calls back into this fragment.
            recyclerView.setPresenterListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the guarded callbacks skip the presenter once the fragment is gone.
        presenter = null;
    }

    public void setInitListener(NewsListContract.NewsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean adjustToolbarPadding() {
        // Padding is adjusted only while the fragment is attached to an activity that is not
        // finishing.
        return !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (isDetached() || loadingView == null) {
            return;
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView(boolean show) {
        if (isDetached() || recyclerView == null) {
            return;
        }
        recyclerView.setEmptyView(show);
    }

    @Override
    public void updateRecyclerData(int what, Object... args) {
        if (isDetached() || recyclerView == null) {
            return;
        }
        recyclerView.setRefreshTipRes(what, args);
    }

    @Override
    public void onRefreshComplete() {
        if (isDetached() || recyclerView == null) {
            return;
        }
        recyclerView.setRefeshComplete();
    }

    @Override
    public int[] getVisibleRange() {
        // Null means no range is known: the fragment is detached or the list is not built yet.
        return isDetached() || recyclerView == null ? null : recyclerView.getVisibleRect();
    }

    @Override
    public void resetAdapter() {
        if (isDetached() || adapter == null) {
            return;
        }
        adapter.showLoadFinished();
    }

    @Override
    public void showItems(List<NewsItem> items, boolean append) {
        if (isDetached() || adapter == null) {
            return;
        }
        // The whole list is redrawn on every update, including appends.
        adapter.setItems(items, append);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setContentState(boolean isLoadingState) {
        if (isDetached() || recyclerView == null || tutorialView == null) {
            return;
        }
        // The list and the tutorial entrance are shown one at a time: loading shows the tutorial,
        // otherwise the list.
        recyclerView.setVisibility(isLoadingState ? View.GONE : View.VISIBLE);
        tutorialView.setVisibility(isLoadingState ? View.VISIBLE : View.GONE);
    }


    /**
     * Uses the group's own color when it has one that parses, and otherwise the default tab color;
     * a bad color string is ignored.
     */
    private int getTabColor(String channelId) {
        ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().findChannelGroup(channelId);
        int color = getResources().getColor(R.color.navi_tab_color_h);

        if (channelGroup != null && !TextUtils.isEmpty(channelGroup.bgColor)) {
            try {
                color = Color.parseColor(channelGroup.bgColor);
            } catch (IllegalArgumentException ex) {
                // Do nothing.
            }
        }

        return color;
    }

    @Override
    public String getSourceTag() {
        return "u25582";
    }

    @Override
    public void setScrollState(int state) {
        if (presenter != null) {
            presenter.onTabChanged(state);
        }
    }

    @Override
    public void setVisibleState(boolean visible) {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onLoadMoreRequested() {

    }

    public interface PresenterListener {
        // 下拉刷新
        void onPullRefresh();

        // 列表滚动
        void onScrolled(int dx, int dy, int pastVisibleItems, int visibleItemCount);
    }
}

/*
 * Fragment that hosts a pull-to-refresh NewsRecyclerView and sets it up from its arguments.
 * onCreateView wires the refresh, search-error and keyword listeners, reads the source type,
 * channel and layout type, and then picks a layout manager, item decoration and padding for layout
 * types 1 to 4. The remaining methods forward show, hide, reload, resume and scroll events to the
 * list view, the lifecycle ones only when it implements FragmentLifecycleCallback.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.news.R;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.newslist.NewsRecyclerView;

public class LayoutRecyclerFragment extends BaseListFragment<NewsRecyclerView> {

    /**
     * Stays 1, the two-column grid, when the argument is absent.
     */
    private int layoutType = 1;
    private TextView searchTipView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup origin, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, origin, savedInstanceState);
        searchTipView = (TextView) v.findViewById(R.id.search_illegal_tip);

        // recyclerView, searchMode, headerViews, sourceType, channelId and
        // keywordChannelNameListener are inherited from BaseListFragment.
        recyclerView.setStatusListener(this);
        recyclerView.setSearchMode(searchMode);//设置是否是搜索模式
        recyclerView.setOnkeywordChannelNameListener(keywordChannelNameListener);
        recyclerView.setOnBeforeRefreshListener(new NewsListView.BeforeRefreshListener() {
            @Override
            public void onBeforeRefresh() {
                LayoutRecyclerFragment.this.onBeforeRefresh();
            }
        });
        recyclerView.setSearchErrorListener(new NewsListView.SearchErrorListener() {
            @Override
            public void onSearchError() {
                // Writes the illegal-search tip into the text view looked up above.
                searchTipView.setText(R.string.search_illegal);
            }
        });

        Bundle b = getArguments();
        if (b != null) {
            // getInt gives 0 for a missing key, so a missing or zero source type becomes 1.
            sourceType = b.getInt("source_type");
            if (sourceType == 0) {
                sourceType = 1;
            }
            channelId = b.getString("channelid");

            layoutType = b.getInt("listview_layout_type", 1);
            // setParams gets the whole argument bundle along with the adjusted source type and the
            // layout type.
            recyclerView.setParams(sourceType, b, layoutType);
            String from_id = b.getString("group_from_id");
            // Pull-to-refresh is turned off only when a group with this from-id exists and is not
            // visible; an unknown id leaves the mode unchanged.
            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroupByFromId(from_id);
            if (group != null) {
                if (!group.visible) {
                    recyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
            if (headerViews != null) {
                for (View headerView : headerViews) {
                    recyclerView.highlightView(headerView);
                }
            }


            // Layout types other than 1 to 4 get no layout manager, decoration or padding from
            // this method.
            if (layoutType == 1) {
                //设置两列瀑布流

                StaggeredGridLayoutManager layoutmanger = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                // Cells get side and bottom offsets from one dimension and a top offset only in
                // the first row; the same top spacing is handed to the list for its header.
                recyclerView.getRefreshableView().setLayoutManager(layoutmanger);
                int topSpacing = (int) getActivity().getResources().getDimension(R.dimen.picture_homeboy_recycleview_top_decoration);
                int bottomSpacing = (int) getActivity().getResources().getDimension(R.dimen.picture_homeboy_decoration);
                int leftRightSpacing = (int) getActivity().getResources().getDimension(R.dimen.picture_homeboy_decoration);
                HeaderSpacingDecoration headerSpacingDecoration = new HeaderSpacingDecoration(leftRightSpacing, topSpacing, leftRightSpacing, bottomSpacing);
                recyclerView.getRefreshableView().addItemDecoration(headerSpacingDecoration);
                recyclerView.setHeaderTopSpacing(topSpacing);

                int recycleview_padding_left_right = (int) getActivity().getResources().getDimension(R.dimen.staggeredview_side_padding);
                int left_right_space = (int) getActivity().getResources().getDimension(R.dimen.picture_homeboy_recycleview_left_right_space);
                // Both sides get left_right_space minus the side padding, the right one written as
                // a double negative; for example 8 px and 12 px give -4 px on each side.
                recyclerView.getRefreshableView().setPadding(left_right_space - recycleview_padding_left_right, 0, 0 - (recycleview_padding_left_right - left_right_space), 0);

            } else if (layoutType == 2) {
                recyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
                // Layouts 2 and 3 use a single column with no horizontal padding on the outer
                // view; layout 3 also clears it on the inner RecyclerView.
                recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, recyclerView.getPaddingBottom());
            } else if (layoutType == 3) {
                recyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, recyclerView.getPaddingBottom());
                recyclerView.getRefreshableView().setPadding(0, recyclerView.getRefreshableView().getPaddingTop(), 0, recyclerView.getRefreshableView().getPaddingBottom());
            } else if (layoutType == 4) {
                // Column count comes from ListItemBuilder.spanCount, which is 2 unless changed
                // elsewhere.
                recyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(ListItemBuilder.spanCount, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.getRefreshableView().addItemDecoration(new GridSpacingDecoration((int) getActivity().getResources().getDimension(R.dimen.kuaishou_left_right_space), (int) getActivity().getResources().getDimension(R.dimen.kuaishou_top_bottom_space), (int) getActivity().getResources().getDimension(R.dimen.kuaishou_left_right_space), (int) getActivity().getResources().getDimension(R.dimen.kuaishou_top_bottom_space)));
                recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, recyclerView.getPaddingBottom());
                // The decoration puts side spacing s on both sides of every cell; padding the
                // inner list by -s on each side cancels it at the outer edges, leaving 2s between
                // neighbouring columns.
                recyclerView.getRefreshableView().setPadding(0 - (int) getActivity().getResources().getDimension(R.dimen.kuaishou_left_right_space), recyclerView.getRefreshableView().getPaddingTop(), 0 - (int) getActivity().getResources().getDimension(R.dimen.kuaishou_left_right_space), recyclerView.getRefreshableView().getPaddingBottom());
            }


        }

        // Reset on every view creation, whether or not arguments were given.
        GlobalDataCache.getInstance().currentPosition = -1;
        return v;
    }

    /**
     * Offsets for layout 1's grid: every cell gets the given side and bottom spacing.
     */
    public class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {

        int left = 0,
                top = 0,
                right = 0,
                bottom = 0;

        public HeaderSpacingDecoration(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //只有前两个格子设上间距

            if ((parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1)) {
                // Other cells keep the zero top offset RecyclerView starts each rect with, so the
                // gap between rows comes from the bottom spacing alone.
                outRect.top = top;
            }
            outRect.bottom = bottom;

            outRect.left = left;
            outRect.right = right;

        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.news_list_component_recyclerview;
    }

    /**
     * Called from the before-refresh listener set in onCreateView; does nothing in this class.
     */
    @Override
    protected void onBeforeRefresh() {
    }

    /**
     * Unlike refreshContent, recyclerView is not null-checked here, so this must only run after
     * onCreateView.
     */
    @Override
    public void setUserVisible(boolean visible) {
        if (visible) {
            recyclerView.onShow();
        } else {
            recyclerView.onHide();
        }
    }


    @Override
    public void reload() {
        recyclerView.reloadData();
    }


    /**
     * Starts a load put off until the page is shown; recyclerView is null-checked because this
     * can be called before the view exists.
     */
    @Override
    public void refreshContent() {
        if (recyclerView != null) {
            recyclerView.resumeLoading();
        }
    }

    @Override
    public void setListScrollState(int scrollState) {
        if (recyclerView != null) {
            recyclerView.setListViewMovingStatus(scrollState);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // These lifecycle forwards run only when the list view implements
        // FragmentLifecycleCallback.
        if (recyclerView instanceof FragmentLifecycleCallback) {
            recyclerView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView instanceof FragmentLifecycleCallback) {
            recyclerView.restoreScrollPosition();
            recyclerView.onShow();
        }
    }

    @Override
    public void onDestroyView() {
        // The list callback runs before the base class's own teardown.
        if (recyclerView instanceof FragmentLifecycleCallback) {
            recyclerView.onLoadStart();
        }
        super.onDestroyView();
    }

    /**
     * Forwards to the list's onRelease, again only for a FragmentLifecycleCallback list.
     */
    public void notifyVisible() {
        if (recyclerView instanceof FragmentLifecycleCallback) {
            recyclerView.onRelease();
        }
    }

    /**
     * Offsets for layout 4's grid, with side and bottom spacing on every cell. With two columns,
     * zeroing the top at positions 0 and 1 keeps the first row flush, and a view without an
     * adapter position (-1) gets the top spacing.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        int left = 0, top = 0, right, bottom;

        public GridSpacingDecoration(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //除前两个格子外都设一个上边的间距
            int adaterPos = parent.getChildAdapterPosition(view);
            if ((adaterPos == 0 || adaterPos == 1)) {
                outRect.top = 0;
            } else {
                outRect.top = top;
            }
            outRect.bottom = bottom;

            outRect.left = left;
            outRect.right = right;

        }


    }
}

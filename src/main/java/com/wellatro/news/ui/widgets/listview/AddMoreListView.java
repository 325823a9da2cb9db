/*
 * A list view that asks a listener for more rows when the user stops scrolling at the bottom. It
 * adds one inflated footer holding a loading row and a no-more row, both hidden at first. A scroll
 * listener records the visible range on every scroll. When scrolling goes idle at the end, and no
 * load is running and more data remains, it marks a load as running, shows the loading row and
 * calls onLoadMore. The caller ends each load with onLoadComplete, or calls showNoMore to stop all
 * further requests.
 */
package com.wellatro.news.ui.widgets.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdListView;

public class AddMoreListView extends YdListView {

    private View footerView;
    /**
     * One past the last visible adapter position, updated in onScroll and compared with
     * totalItemCount when scrolling goes idle.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Blocks a second onLoadMore until onLoadComplete clears it.
     */
    private boolean isLoading;
    private OnLoadMoreDataListener loadMoreListener;
    /**
     * Cleared by showNoMore, and nothing here sets it back to true, so loading stays off for the
     * rest of this view's life.
     */
    private boolean hasMore;
    private View loadingFooter;
    private View noMoreFooter;

    // 设置回调接口
    public void setOnLoadMoreDataListener(OnLoadMoreDataListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public AddMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public AddMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public interface OnLoadMoreDataListener {
        public void onLoadMore();
    }

    private void initView(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_addmore_footer, null);
        hasMore = true;
        isLoading = false;
        loadingFooter = footerView.findViewById(R.id.ll_list_footerview);
        loadingFooter.setVisibility(View.GONE);
        noMoreFooter = footerView.findViewById(R.id.ll_list_nomoreitem);
        noMoreFooter.setVisibility(View.GONE);
        // The footer counts as an adapter row, so it is included in totalItemCount and must be on
        // screen before a load can start.
        addFooterView(footerView);
        // The list keeps a single scroll listener, so a later setOnScrollListener call on this
        // view replaces this one and load-more stops firing.
        setOnScrollListener(scrollListener);
    }

    // 加载完成，隐藏footerview
    public void onLoadComplete() {
        isLoading = false;
        loadingFooter.setVisibility(View.GONE);
    }

    // 无论查询的数据是否为空，都不会再重新查询
    public void showNoMore() {
        hasMore = false;
        loadingFooter.setVisibility(View.GONE);
        noMoreFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Example: with 15 rows including the footer, first visible 10 and 5 visible, lastVisibleItem
     * is 15, which equals the total, so going idle there starts a load.
     */
    OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // lastVisibleItem is first + visible count, so it equals totalItemCount only when the
            // final row, the footer included, is on screen.
            if (AddMoreListView.this.totalItemCount == AddMoreListView.this.lastVisibleItem
                    && scrollState == SCROLL_STATE_IDLE && !AddMoreListView.this.isLoading && AddMoreListView.this.hasMore) {

                AddMoreListView.this.isLoading = true;
                // This is the same view that initView stored as loadingFooter, found again by id.
                AddMoreListView.this.footerView.findViewById(R.id.ll_list_footerview).setVisibility(View.VISIBLE);
                if (AddMoreListView.this.loadMoreListener != null) {
                    AddMoreListView.this.loadMoreListener.onLoadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            AddMoreListView.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
            AddMoreListView.this.totalItemCount = totalItemCount;
        }
    };
}

/*
 * A pull-to-refresh RecyclerView for a feed. It forwards pull refreshes and scroll positions to a
 * presenter listener, colors its refresh header for day or night mode, and can show an inflated
 * empty view. Every constructor calls init, which reads the current theme, colors the header and
 * installs the refresh and scroll listeners. While attached to a window it holds a broadcast
 * receiver that re-reads the theme on each broadcast and recolors the header; detaching
 * unregisters it. Showing the empty view also stops scroll reports to the presenter until the
 * empty view is hidden again.
 */
package com.wellatro.news.ui.yidianhao.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.BroadcastHelper;
import unnamed.WeMediaFeedFragment;
import unnamed.ThemeManager;

public class WellatroHaoRecyclerView extends PullToRefreshRecyclerView {
    /**
     * Holds the last value passed to setNightMode. The broadcast receiver recolors the header
     * without updating this field.
     */
    boolean nightMode = false;
    private WeMediaFeedFragment.PresenterListener presenterListener;
    private BroadcastReceiver nightModeReceiver;
    /**
     * Guards init so the listeners are installed once. Each pull refresh clears it, and init is
     * called only from the constructors.
     */
    private boolean initialized = false;
    private View emptyView;
    /**
     * Defaults to true. setEmptyView sets it to the opposite of the empty view's visibility.
     */
    private boolean scrollCallbackEnabled = true;

    public WellatroHaoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WellatroHaoRecyclerView(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public WellatroHaoRecyclerView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is registered on every attach and replaces the stored reference, so each
        // attach must be paired with the detach that unregisters it. The colors match
        // setNightMode, but the theme is read again from ThemeManager on each broadcast.
        nightModeReceiver = BroadcastHelper.register(getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ThemeManager.getInstance().isNightMode()) {
                    getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(172, 172, 172));
                    getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg_nt));
                } else {
                    getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(119, 119, 119));
                    getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg));
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is unregistered before the superclass detach runs.
        BroadcastHelper.unregister(getContext(), nightModeReceiver);

        super.onDetachedFromWindow();
    }

    private void init() {
        if (!initialized) {
            nightMode = ThemeManager.getInstance().isNightMode();
            setupListeners();
            initialized = true;
        }
    }

    public void setPresenterListener(WeMediaFeedFragment.PresenterListener listener) {
        presenterListener = listener;
    }

    /**
     * Each call inflates and adds a new empty view, and the field tracks only the latest one. The
     * view starts INVISIBLE, so nothing shows until setEmptyView(true). The tip text and image are
     * filled in only if the layout contains views with those ids.
     */
    public void setEmptyViewInfo(int layoutId, int tipResourceId, int imageResourceId) {
        emptyView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        emptyView.setVisibility(View.INVISIBLE);
        addEmptyView(emptyView);
        if (emptyView.findViewById(R.id.empty_tip) != null) {
            ((TextView) emptyView.findViewById(R.id.empty_tip)).setText(getResources().getString(tipResourceId));
        }
        if (emptyView.findViewById(R.id.empty_img) != null) {
            ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(imageResourceId);
        }
    }

    /**
     * Passing true makes the view VISIBLE and passing false makes it GONE. Scroll callbacks are
     * turned on exactly when this is false, even if setEmptyViewInfo was never called.
     */
    public void setEmptyView(boolean isVisibile) {
        if (emptyView != null) {
            emptyView.setVisibility(isVisibile ? View.VISIBLE : View.GONE);
        }
        this.scrollCallbackEnabled = !isVisibile;
    }

    private void setupListeners() {
        setNightMode(ThemeManager.getInstance().isNightMode());
        // Lets the list keep scrolling while a refresh is in progress.
        setScrollingWhileRefreshingEnabled(true);
        setOnRefreshListener(new OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (presenterListener != null) {
                    presenterListener.onPullRefresh();
                }
                // Cleared after the presenter is told about the refresh, whether or not a
                // presenter listener is set.
                initialized = false;
            }
        });
        // Every scroll event reports positions to the presenter while scroll callbacks are
        // enabled. State changes are ignored.
        getRefreshableView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = 0;
                int totalItemCount = 0;
                int firstVisibleItem = 0;
                // Six is reported for staggered grids. The branches below replace it with 2 for
                // every other layout manager.
                int COLUMN_COUNT = 6;
                if (scrollCallbackEnabled) {
                    RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();

                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] firstVisibleItems = null;
                        // Passing null lets the manager allocate an array with one entry per span.
                        // The loop below takes the smallest entry, so spans reporting [4, 3] give
                        // a first visible item of 3.
                        firstVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItems);
                        if (firstVisibleItems != null) {
                            firstVisibleItem = firstVisibleItems[0];
                        }
                        for (int i = 1; i < firstVisibleItems.length; i++) {
                            if (firstVisibleItem > firstVisibleItems[i]) {
                                firstVisibleItem = firstVisibleItems[i];
                            }
                        }
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        // The linear manager reports RecyclerView.NO_POSITION (-1) when no item is
                        // visible, and that value is passed on unchanged.
                        firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                        COLUMN_COUNT = 2;
                    } else {
                        // Other layout managers report 0 as the first visible item.
                        COLUMN_COUNT = 2;
                    }


                    if (presenterListener != null) {
                        presenterListener.onScrolled(firstVisibleItem, visibleItemCount, totalItemCount, COLUMN_COUNT);
                    }
                }
            }
        });
    }

    //拉取刷新进度条样式设置(releaseLabelId 释放刷新，refreshingLabelId 正在刷新...，pullLabelId 拉动刷新，backgroundId 背景颜色)
    public void setLoadingProxyParams(final int releaseLabelId, final int refreshingLabelId, final int pullLabelId,
                                      final int backgroundId) {
        // Asks the pull-to-refresh library for the start (header) loading layouts only, not the
        // end ones. backgroundId goes to setColor unchanged.
        final LoadingLayoutProxy loadLayout = (LoadingLayoutProxy) this.getLoadingLayoutProxy(true, false);
        loadLayout.setReleaseLabel(getContext().getString(releaseLabelId));
        loadLayout.setRefreshingLabel(getContext().getString(refreshingLabelId));
        loadLayout.setPullLabel(getContext().getString(pullLabelId));
        loadLayout.setColor(backgroundId);
    }

    public void setRefeshComplete() {
        onRefreshComplete();
    }

    public void setRefreshTipRes(int rid, Object... params) {
        // The string resource is formatted with the given arguments before it is shown as the
        // refresh tip.
        getLoadingLayoutProxy().setRefreshTip(getContext().getString(rid, params));
    }

    /**
     * Records the flag and then applies the header text and background colors for that mode.
     */
    public void setNightMode(boolean isNight) {
        this.nightMode = isNight;
        if (this.nightMode) {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(172, 172, 172));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg_nt));
        } else {
            getLoadingLayoutProxy().setHeaderTextColor(Color.rgb(119, 119, 119));
            getLoadingLayoutProxy().setHeaderBackGroundColor(getResources().getColor(R.color.panel_bg));
        }
    }

    /**
     * Returns null on CPUs the application flags as high-performance. Otherwise it returns the
     * view's global visible bounds as [left, top, right, bottom].
     */
    public int[] getVisibleRect() {
        int[] visibleRect = null;
        if (!HipuApplication.getInstance().isHighPerformanceCPU()) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            visibleRect = new int[]{
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom
            };
        }
        return visibleRect;
    }
}

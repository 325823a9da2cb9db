// Stand-in for the app's fork of the chrisbanes Android-PullToRefresh library: PullToRefreshListView, a
// PullToRefreshBase around a ListView, with the fork's tagged scroll listeners.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /** Set by the app while the header shows an ad image. */
    protected boolean mListViewExtrasEnabled = false;

    private AbsListView.OnScrollListener mOnScrollListener;
    private final LinkedHashMap<String, AbsListView.OnScrollListener> mScrollListeners =
            new LinkedHashMap<String, AbsListView.OnScrollListener>();

    public PullToRefreshListView(Context context) {
        super(context);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain ListView in this stub, where the library builds its own ListView subclass for
        // the refreshable view.
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        if (lv.getAdapter() == null || lv.getAdapter().isEmpty()) {
            return true;
        }
        if (lv.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = lv.getChildAt(0);
        return first == null || first.getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        if (lv.getAdapter() == null || lv.getAdapter().isEmpty()) {
            return true;
        }
        int lastIndex = lv.getCount() - 1;
        if (lv.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** The fork keeps one scroll listener per tag, each told of every scroll. */
    public final void addOnScrollListener(String tag, AbsListView.OnScrollListener listener) {
        mScrollListeners.put(tag, listener);
    }

    /**
     * This stub only forwards scroll events, while the library's list base also tracks whether the
     * last item is in view and calls its last-item-visible listener when scrolling stops there.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        for (AbsListView.OnScrollListener listener : new ArrayList<AbsListView.OnScrollListener>(
                mScrollListeners.values())) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        for (AbsListView.OnScrollListener listener : new ArrayList<AbsListView.OnScrollListener>(
                mScrollListeners.values())) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }
}

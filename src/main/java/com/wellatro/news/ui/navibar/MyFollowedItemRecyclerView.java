/*
 * Pull-to-refresh list of followed items loaded from a DataSource. setParams must run first: its
 * first call builds the adapter and layout manager, and each call replaces the data source for the
 * given "channelid". fetchLatest starts a load, and the source then calls onFetchComplete, which
 * refreshes the adapter. While the view is attached, a registered broadcast receiver also redraws
 * the list.
 */
package com.wellatro.news.ui.navibar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.wellatro.news.HipuApplication;

import unnamed.FollowedWeMediaAdapter;
import unnamed.FollowedWeMediaFragment;
import unnamed.DataSource;
import unnamed.DataSourceFactory;
import unnamed.BroadcastHelper;

public class MyFollowedItemRecyclerView extends PullToRefreshRecyclerView implements DataSource.BaseCallback {

    private FollowedWeMediaAdapter adapter;
    private FollowedWeMediaFragment.ActionListener actionListener;
    private DataSource contentFetcher = null;
    private String channelId;
    private BroadcastReceiver receiver;
    /**
     * Makes setupRefreshableView run only on the first setParams, so later calls keep the same
     * adapter.
     */
    private boolean isInitialized = false;
    private static String TAG = MyFollowedItemRecyclerView.class.getSimpleName();

    public MyFollowedItemRecyclerView(Context context) {
        super(context);
    }

    public MyFollowedItemRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFollowedItemRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public MyFollowedItemRecyclerView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    /**
     * The type and visit type are ignored, and every completed fetch, failed or not, goes to
     * onDataChanged.
     */
    @Override
    public void onFetchComplete(int type, boolean success, int visitType) {
        onDataChanged(success);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on each attach and unregistered on detach, so it only redraws
        // while the view is on screen.
        receiver = BroadcastHelper.register(getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(getContext(), receiver);
    }

    private void onDataChanged(boolean success) {
        Log.d(TAG, "onDataChanged=" + success);
        // Redraws when updateData reports a change or when the source holds no items, so an empty
        // result still clears the list. It relies on both the adapter and the fetcher already
        // existing.
        if (adapter.updateData() || contentFetcher.getItems().size() == 0) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setParams(Bundle args) {
        if (!isInitialized) {
            isInitialized = true;
            setupRefreshableView();
        }

        // The old source is released and its callback cleared before it is replaced, so a late
        // answer from it cannot reach this view.
        if (contentFetcher != null) {
            contentFetcher.release();
            contentFetcher.setCallback((DataSource.BaseCallback)null);
        }

        contentFetcher = null;

        Bundle bundle = new Bundle();
        // Null args keep the channelId from the previous call.
        if (args != null) {
            channelId = args.getString("channelid");
        }
        bundle.putString("channelid", channelId);

        contentFetcher = DataSourceFactory.create(28, bundle);
        // If the factory returns null, the view has no fetcher, and fetchLatest and cancelFetch do
        // nothing.
        if (contentFetcher != null) {
            contentFetcher.registerCallback(this, null);
            adapter.setDataSource(contentFetcher);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for DataSource.DEFAULT_COUNT items. The fetch time is recorded on the application only
     * when a fetch was really started.
     */
    public void fetchLatest(boolean bShowLoading) {
        HipuApplication app = HipuApplication.getInstance();
        if (contentFetcher != null) {
            contentFetcher.fetch(0, DataSource.DEFAULT_COUNT, bShowLoading);
            app.lastYidianhaoFetchContentApiTs = System.currentTimeMillis();
        }
    }

    private void setupRefreshableView() {
        RecyclerView listView = getRefreshableView();

        adapter = new FollowedWeMediaAdapter(this);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    /**
     * Needs the adapter, so it must be called after the first setParams.
     */
    public void setActionListener(FollowedWeMediaFragment.ActionListener listener) {
        actionListener = listener;
        adapter.setListener(actionListener);
    }

    public void cancelFetch() {
        if (contentFetcher != null) {
            contentFetcher.cancel();
        }
    }
}

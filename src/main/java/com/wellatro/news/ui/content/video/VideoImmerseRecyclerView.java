/*
 * Holds the list parameters that VideoImmerseActivity copies from its intent and hands them to
 * NewsListHost callers, along with the presenter set as dataSource. Item add and remove events are
 * reported under VideoImmerseActivity.kChannelId, and most other host methods do nothing or return
 * fixed values.
 */
package com.wellatro.news.ui.content.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.ChannelGroup;
import unnamed.NewsItem;
import unnamed.ReportParams;
import unnamed.UserActionReporter;
import unnamed.ImmersiveAdapter;
import unnamed.NewsListHost;
import unnamed.DataSource;

/**
 * <p/> video immerse recycler view
 */
public class VideoImmerseRecyclerView extends RecyclerView implements NewsListHost<RecyclerView, ImmersiveAdapter> {
    /**
     * isReady is false while group is null or its groupId is empty.
     */
    public ChannelGroup group = null;
    public int sourceType = 0;
    public String channelId = null;
    public String keyword = null;
    public String wordId = null;
    public String sourceName = null;
    public ReportParams pushMeta = null;
    public DataSource dataSource;
    /**
     * Kept so getAdapter can return it cast to ImmersiveAdapter; an adapter of another type would
     * throw ClassCastException there.
     */
    private Adapter adapter;

    public VideoImmerseRecyclerView(Context context) {
        super(context);
    }

    public VideoImmerseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override public RecyclerView getRefreshableView() {
        return null;
    }

    @Override public boolean isReady() {
        return group != null && !TextUtils.isEmpty(group.groupId);
    }

    @Override public ChannelGroup getGroup() {
        return this.group;
    }

    @Override public int getSourceType() {
        return sourceType;
    }

    @Override public void setFooterView(TextView view) {
    }

    @Override public void setItemData(NewsItem item) {
        // Reports the item with this view's sourceType and keyword under the immersive channel id.
        UserActionReporter.reportDocPosWord(801, VideoImmerseActivity.kChannelId, item, sourceType, keyword, null, 123);
    }

    @Override public void removeItemData(NewsItem item) {
        UserActionReporter.reportDocPosWord(904, VideoImmerseActivity.kChannelId, item, sourceType, keyword, null, 0);
    }

    @Override public DataSource getDataSource() {
        return dataSource;
    }

    @Override public String getChannelId() {
        return channelId;
    }

    @Override public String getKeyword() {
        return keyword;
    }

    @Override public String getWordId() {
        return wordId;
    }

    @Override public String getSourceName() {
        return sourceName;
    }

    @Override public ReportParams getPushMeta() {
        return pushMeta;
    }

    /**
     * A requestCode of -1 starts the activity without a result; pos and type are passed to
     * overridePendingTransition as the enter and exit animations. Nothing happens when the context
     * is not an Activity.
     */
    @Override public void startActivityForResultAt(Intent intent, int pos, int type, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode != -1) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(pos, type);
        }
    }

    /**
     * Always false, so hosts never ask this list for another page.
     */
    @Override public boolean hasMoreData() {
        return false;
    }

    @Override public void setLoading(boolean isLoading) {

    }

    @Override public ImmersiveAdapter getAdapter() {
        return (ImmersiveAdapter) adapter;
    }

    @Override public void showViewWithTag(View view, String s) {

    }
}

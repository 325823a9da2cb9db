/*
 * Shows a channel group as a horizontally scrolling RecyclerView of square channel tiles; tapping
 * a tile opens that channel and reports the click. Each constructor attaches a horizontal
 * LinearLayoutManager. setData picks the group, preferring the copy cached by ChannelManager, and
 * then installs a fresh adapter. The adapter reads the outer view's channelGroup on each bind, so
 * it always shows that group's current channels list.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

public class CardGroupChnsHeaderView extends RecyclerView {
    ChannelAdapter adapter = null;
    LayoutManager layoutManager;

    /**
     * Set only by setData, and null until then, which makes the adapter report zero items.
     */
    private ChannelGroup channelGroup;

    public CardGroupChnsHeaderView(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public CardGroupChnsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public CardGroupChnsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /**
     * Null input leaves the current group and adapter untouched. The channels list is not
     * null-checked here; getItemCount returns 0 for a null list, so bindHolder is never reached in
     * that case.
     */
    public void setData(ChannelGroup channelGroupData) {
        if (channelGroupData != null) {
            ChannelGroup cachedChannelGroup = ChannelManager.getInstance().getChannelGroup(channelGroupData.groupId);
            if (cachedChannelGroup != null) {
                channelGroup = cachedChannelGroup;
            } else {
                channelGroup = channelGroupData;
            }
            // A new adapter replaces any previous one on every call.
            initAdapter();
        }
    }

    private void initAdapter() {
        adapter = new ChannelAdapter();
        setAdapter(adapter);
    }


    @NBSInstrumented
    public static class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ChannelInfo2 channel;
        public YdNetworkImageView imageView;
        public TextView titleView;

        public ChannelHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                imageView = (YdNetworkImageView) itemView.findViewById(R.id.img);
                titleView = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // A holder whose channel was never bound ignores the tap but still closes the trace
            // event.
            if (channel == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // The channel content screen opens first; the click event values and the reports
            // follow.
            BookedChannelContentActivity.launch((Activity) v.getContext(), channel, 1);
            ContentValues values = new ContentValues();
            values.put("channelid", channel.channelId);
            values.put("channelname", channel.name);
            values.put("logmeta", channel.meta);
            values.put("groupId", CommonBusinessModule.getInstance().deviceToken);
            values.put("groupFromId", CommonBusinessModule.getInstance().pushToken);
            if (imageView != null) {
                Context ctx = imageView.getContext();
                if (ctx != null) {
                    NewsItem newsItem = new NewsItem();
                    newsItem.groupId = CommonBusinessModule.getInstance().deviceToken;
                    newsItem.groupFromId = CommonBusinessModule.getInstance().pushToken;
                    // The doc-word report needs a page enum id, so it is sent only from the app's
                    // base activity type. The click event below is sent in every case.
                    if (ctx instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportDocWord(((HipuBaseAppCompatActivity) ctx).getPageEnumid(), 54, channel, newsItem, null, null, null);
                    }
                }
            }
            ReportTracker.reportEventWithValues(v.getContext(), "clickChannel", "groupHeader", values);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter {

        public ChannelAdapter() {
        }

        /**
         * The item layout is chosen by night mode each time a holder is created.
         */
        public ChannelHolder createHolder(ViewGroup parent, int viewType) {
            int layout;
            if (ThemeManager.getInstance().isNightMode()) {
                layout = R.layout.group_channel_square_item_night;
            } else {
                layout = R.layout.group_channel_square_item;
            }
            View enterView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ChannelHolder(enterView);
        }

        public void bindHolder(ChannelHolder holder, int position) {
            // The position is used directly as the list index. A null entry leaves the holder's
            // earlier title, image and channel in place.
            ChannelInfo2 appChannel = channelGroup.channels.get(position);
            if (appChannel != null) {
                holder.titleView.setText(appChannel.name);
                holder.imageView.setImageUrl(appChannel.image, 8, false);
                holder.imageView.setDefaultImageResId(R.drawable.group_ch_placeholder_bg);
                holder.channel = appChannel;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((ChannelHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            // The count is zero when no group or list is set, so nothing is bound before setData.
            return (channelGroup != null && channelGroup.channels != null) ? channelGroup.channels.size() : 0;
        }
    }

}

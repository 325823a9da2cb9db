/*
 * Shows a channel group as a horizontally scrolling row of channel tiles followed by one extra
 * manage tile. Left and right arrow buttons scroll the row by tile widths. initView inflates a day
 * or night layout and sets up the horizontal layout manager and the arrow handlers. setData then
 * picks the group, preferring the copy cached by ChannelManager, and installs a fresh adapter.
 * updateArrows keeps the canScrollLeft and canScrollRight flags in step with the visible range,
 * and those flags gate the arrow clicks. Tapping a channel tile opens that channel and reports the
 * click; tapping the manage tile opens the group editor when the context is an Activity.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.explore.EditAppGroupActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;

import java.util.ArrayList;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

public class CardGroupAppChnsHeaderView extends FrameLayout {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AppChannelAdapter adapter = null;

    ImageView leftButton;
    ImageView rightButton;
    /**
     * Tile width in pixels, taken from the app_group_width dimension and used as the scroll step.
     */
    int itemWidth;
    View divideLine;

    /**
     * Only updateArrows changes these flags. Both start false, so the arrows do nothing until the
     * first update.
     */
    boolean canScrollLeft = false;
    boolean canScrollRight = false;

    private ChannelGroup channelGroup;
    /**
     * Sentinel channel bound to the trailing manage tile. Holders compare against it by identity
     * to tell the manage tile apart from real channels.
     */
    private ChannelInfo2 manageChannel;


    public CardGroupAppChnsHeaderView(Context context) {
        super(context);
        initView();
    }

    public CardGroupAppChnsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CardGroupAppChnsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        // The night-mode choice is made once, when the view is built.
        if (ThemeManager.getInstance().isNightMode()) {
            view = inflater.inflate(R.layout.card_group_app_channels_layout_night, this, true);
        } else {
            view = inflater.inflate(R.layout.card_group_app_channels_layout, this, true);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Every scroll step refreshes the arrow icons and the scroll flags.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateArrows();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        manageChannel = new ChannelInfo2();
        // This id is also hashed into the manage tile's stable item id, so it must not equal any
        // real channel id.
        manageChannel.channelId = "manageChannel";
        itemWidth = (int) getResources().getDimension(R.dimen.app_group_width);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        leftButton = (ImageView) view.findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (canScrollLeft) {
                    // A left tap moves back one tile width, or two when the first visible position
                    // is 0 or 1. For example, with 200 px tiles and first position 1, the row
                    // scrolls by -400 px.
                    int firstIndex = layoutManager.findFirstVisibleItemPosition();
                    int delta = -itemWidth;
                    if (firstIndex <= 1) {
                        // Near the start, scroll by two item widths.
                        delta = delta * 2;
                    }
                    recyclerView.smoothScrollBy(delta, 0);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        rightButton = (ImageView) view.findViewById(R.id.rightBtn);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (canScrollRight) {
                    // For example, with 10 items (9 channels plus the manage tile) and last
                    // visible position 8, 8 + 2 >= 10 holds, so the row scrolls by 2 * itemWidth.
                    int lastIndex = layoutManager.findLastVisibleItemPosition();
                    int delta = itemWidth;
                    if (lastIndex + 2 >= layoutManager.getItemCount()) {
                        // Near the end, scroll by two item widths.
                        delta = delta * 2;
                    }
                    recyclerView.smoothScrollBy(delta, 0);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        divideLine = view.findViewById(R.id.divide_line);
    }

    private void updateArrows() {
        // Left is enabled once position 0 has scrolled off screen. Right is enabled while the last
        // adapter position, the manage tile, is not yet fully visible. When nothing is laid out,
        // the first position is -1, so left stays disabled. The highlighted drawables mark an
        // enabled arrow.
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            leftButton.setImageResource(R.drawable.star_arrow_previous_h);
            canScrollLeft = true;
        } else {
            leftButton.setImageResource(R.drawable.star_arrow_previous);
            canScrollLeft = false;
        }
        if (layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 1) {
            rightButton.setImageResource(R.drawable.star_arrow_next_h);
            canScrollRight = true;
        } else {
            rightButton.setImageResource(R.drawable.star_arrow_next);
            canScrollRight = false;
        }
    }

    /**
     * Null input is ignored. The group cached by ChannelManager wins over the one passed in. A
     * null channel list is replaced by an empty list on the chosen group object itself, so the
     * adapter can always read its size.
     */
    public void setData(ChannelGroup channelGroupData) {
        if (channelGroupData != null) {
            ChannelGroup cachedChannelGroup = ChannelManager.getInstance().getChannelGroup(channelGroupData.groupId);
            if (cachedChannelGroup != null) {
                channelGroup = cachedChannelGroup;
            } else {
                channelGroup = channelGroupData;
            }
            if (channelGroup.channels == null) {
                channelGroup.channels = new ArrayList<>(5);
            }
            // A new adapter is installed on every call, and the arrows are refreshed at once
            // rather than waiting for a scroll event.
            setupAdapter();
            updateArrows();
        }
    }

    private void setupAdapter() {
        adapter = new AppChannelAdapter();
        // Stable ids come from getItemId, which hashes the channel ids.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Holds one tile. The channel field is set by bindHolder and stays null until then, and taps
     * on a tile with no channel are ignored.
     */
    @NBSInstrumented
    public class AppChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ChannelInfo2 channel;
        public YdNetworkImageView imageView;
        public TextView titleView;

        public AppChannelHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                imageView = (YdNetworkImageView) itemView.findViewById(R.id.img);
                imageView.setDisposeImageOnDetach(false);
                titleView = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (channel == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // The manage tile opens the group editor only when the context is an Activity.
            // Otherwise it falls through to the channel launch path carrying the sentinel channel.
            if (channel == manageChannel) {
                Context ctx = CardGroupAppChnsHeaderView.this.getContext();
                if (ctx instanceof Activity) {
                    EditAppGroupActivity.launchForEditAppGroup((Activity)ctx, channelGroup.groupId, channelGroup.name);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
            }
            // Opens the channel's content screen, then collects the channel id, name and meta plus
            // the device and push tokens for the click event.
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
                    // The doc-word report needs the page enum id, so it is sent only when the
                    // image view's context is the app's base activity type. The click event below
                    // is sent in either case.
                    if (ctx instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportDocWord(((HipuBaseAppCompatActivity) ctx).getPageEnumid(), 53, channel, newsItem, null, null, null);
                    }
                }
            }
            ReportTracker.reportEventWithValues(v.getContext(), "clickChannel", "groupHeader", values);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * The adapter covers channelGroup.channels plus one trailing manage position. It reads the
     * outer view's channelGroup directly, so setData must run before any item is bound.
     */
    class AppChannelAdapter extends RecyclerView.Adapter {

        public AppChannelAdapter() {
        }

        public AppChannelHolder createHolder(ViewGroup parent, int viewType) {
            int layout;
            if (ThemeManager.getInstance().isNightMode()) {
                layout = R.layout.group_app_channel_item_night;
            } else {
                layout = R.layout.group_app_channel_item;
            }
            View enterView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new AppChannelHolder(enterView);
        }

        public void bindHolder(AppChannelHolder holder, int position) {
            // Positions 0 to size - 1 map to channels, and position size is the manage tile. A
            // null channel entry leaves the holder's earlier content and channel in place.
            if (position >= 0 && position < channelGroup.channels.size()) {
                ChannelInfo2 appChannel = channelGroup.channels.get(position);
                if (appChannel != null) {
                    holder.titleView.setText(appChannel.name);
                    holder.imageView.setImageUrl(appChannel.image, 8, false);
                    holder.imageView.setDefaultImageResId(R.drawable.group_ch_placeholder_bg);
                    holder.channel = appChannel;
                }
            } else if (position == channelGroup.channels.size()) {
                holder.titleView.setText(getResources().getString(R.string.app_group_manage));
                // The manage tile clears any URL so the default add icon shows, over a background
                // color chosen by theme.
                holder.imageView.setImageUrl(null, 8, false);

                if (ThemeManager.getInstance().isNightMode()) {
                    holder.imageView.setDefaultImageResId(R.drawable.star_add_nt);
                    holder.imageView.setBackgroundColor(getResources().getColor(R.color.app_group_mange_image_bg_nt));
                } else {
                    holder.imageView.setDefaultImageResId(R.drawable.star_add);
                    holder.imageView.setBackgroundColor(getResources().getColor(R.color.app_group_mange_image_bg));
                }
                holder.channel = manageChannel;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((AppChannelHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            // One more than the channel count, to make room for the manage tile; with no group or
            // list the count is 1.
            return (channelGroup != null && channelGroup.channels != null) ? channelGroup.channels.size() + 1 : 1;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are channelId hash codes, so channels whose ids hash alike share an item
            // id. Positions outside the range give -1.
            if (position == channelGroup.channels.size()) {
                return manageChannel.channelId.hashCode();
            }
            if (position >= 0 && position < channelGroup.channels.size()) {
                return channelGroup.channels.get(position).channelId.hashCode();
            }
            return -1;
        }
    }

}

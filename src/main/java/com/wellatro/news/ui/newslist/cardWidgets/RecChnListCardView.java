/*
 * Shows a titled, horizontally scrolling row of recommended channels inside the news list.
 * setItemData accepts either a ChannelListData or a ChannelListCard; the card's BookCategory
 * entries are converted into ChannelInfo2 objects first. bindData then fills the description and
 * hands the channel list to a fresh ChannelAdapter. The adapter inflates one ChannelViewHolder per
 * channel and stores on it the channel and the card's cardPosition. The holder's click handler
 * logs the click and opens one of two channel screens, chosen by whether the channel is followed
 * and whether the user's group allows booking. Child views are looked up once, on the first
 * setItemData call.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.util.ArrayList;

import unnamed.GlobalDataCache;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.CommonBusinessModule;
import unnamed.ChannelManager;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelListCard;
import unnamed.BookCategory;
import unnamed.ChannelListData;
import unnamed.NewsItem;
import unnamed.DisplayUtil;

public class RecChnListCardView extends LinearLayout {
    /**
     * Set only by setItemData and read by bindData, so bindData must not run before a
     * ChannelListData or ChannelListCard has been supplied.
     */
    private ChannelListData channelData = null;
    /**
     * Guards initViews so the view lookups and the layout manager are set up once per view
     * instance, even when the view is rebound many times.
     */
    boolean initialized = false;
    RecyclerView channelList = null;
    TextView descText = null;
    ChannelAdapter adapter = null;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Copied into every ChannelViewHolder by bindHolder and reported as the position when a row is
     * clicked; it is public, so the list owner can overwrite it.
     */
    public int cardPosition = 34;

    public RecChnListCardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public RecChnListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecChnListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Called from every constructor; it attaches the card layout to this view, while the child
     * lookups wait until initViews.
     */
    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_news_recommend_channel_item, this);
    }

    private void initViews(){
        if(!initialized){
            descText = (TextView)findViewById(R.id.desc);
            // The description uses the app-wide list text size, passed through
            // DisplayUtil.unscaleFont and applied in SP units.
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
            channelList = (RecyclerView)findViewById(R.id.root_container);
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            channelList.setLayoutManager(layoutManager);
            initialized = true;
        }
    }

    public void setItemData(NewsItem item) {
        if(item == null){
            return;
        }
        initViews();
        // A new adapter is attached on every call, before the type check. An item of any other
        // type therefore leaves the row empty: the adapter's items stay null and getItemCount
        // returns 0.
        adapter = new ChannelAdapter();
        channelList.setAdapter(adapter);
        if(item instanceof ChannelListData) {
            this.channelData = (ChannelListData) item;
            bindData();
        } else if(item instanceof ChannelListCard) {
            // A ChannelListCard becomes a ChannelListData that carries the card's itemId and one
            // ChannelInfo2 per BookCategory, in the same order; no title is copied here.
            this.channelData = new ChannelListData();
            this.channelData.itemId = item.itemId;
            this.channelData.channels = new ArrayList<ChannelInfo2>();
            for (BookCategory c : ((ChannelListCard) item).items) {
                ChannelInfo2 channel = new ChannelInfo2(c.id, c.name, c.type, null);
                channel.image = c.image;
                channel.impId = c.impId;
                channel.meta = c.meta;
                this.channelData.channels.add(channel);
            }
            bindData();
        }
    }

    private void bindData() {
        // With no title, the description is hidden and the list gets a 15 pixel top padding in its
        // place.
        if(TextUtils.isEmpty(channelData.title)){
            descText.setVisibility(View.GONE);
            channelList.setPadding(0,15,0,0);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(channelData.title);
        }
        // The adapter keeps this same list reference, then every row is redrawn.
        adapter.setItems(channelData.channels);
        adapter.notifyDataSetChanged();
    }

    @NBSInstrumented
    public static class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public YdNetworkImageView image;
        public TextView title;
        public ChannelInfo2 item;
        public int position;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            // The views and the click listener are wired only for a non-null row view; with a null
            // view, image and title stay null.
            if(itemView != null) {
                image = (YdNetworkImageView) itemView.findViewById(R.id.img);
                title = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }
        }
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // A row that has not been bound yet has no channel, so a click on it only closes the
            // trace.
            if(item == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // A new ChannelInfo2 with only the id, name, image and extra copied is the object that
            // gets logged and passed to the channel screen.
            ChannelInfo2 channel = new ChannelInfo2();
            channel.channelId = item.channelId;
            channel.name = item.name;
            channel.image = item.image;
            channel.extra = item.extra;
            ContentValues values = new ContentValues();
            values.put("chnId", item.channelId);
            values.put("query", item.name);
            values.put("actionSrc", "RecChnListCard");
            values.put("impid", item.impId);
            values.put("itemid", item.channelId);
            values.put("logmeta", item.meta);

            values.put("groupId", CommonBusinessModule.getInstance().deviceToken);
            values.put("groupFromId", CommonBusinessModule.getInstance().pushToken);


            if(image != null){
                Context context = image.getContext();
                // The source report needs a page id, so it is sent only when the row's image sits
                // in a HipuBaseAppCompatActivity; position here is the card's position, not the
                // row index.
                if(context != null && context instanceof HipuBaseAppCompatActivity) {
                    ActionLogger.reportSearchItemSource(((HipuBaseAppCompatActivity) context).getPageEnumid(), position, channel,
                            null, null,null,null);
                }
            }
            AnalyticsLogger.onEvent(v.getContext(), "clickChannel");
            AnalyticsLogger.reportEvent(v.getContext(), "clickNewsRecChn", "newslistview");

            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(CommonBusinessModule.getInstance().deviceToken);
            // Example: an unfollowed channel whose device-token group exists with docBookable true
            // opens ContentListActivity. A followed channel, a missing group or a non-bookable
            // group opens BookedChannelContentActivity. Both branches require the clicked view's
            // context to be an Activity.
            if(!ChannelManager.getInstance().isChannelFollowed(channel) && group != null && group.docBookable) {
                ContentListActivity.launch((Activity) v.getContext(), channel, 1);
            }else {
                BookedChannelContentActivity.launch((Activity) v.getContext(), channel, 1);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter {
        ArrayList<ChannelInfo2> items = null;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns ChannelViewHolder instances.
            bindHolder((ChannelViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setItems(ArrayList<ChannelInfo2> items) {
            this.items = items;
        }

        public ChannelViewHolder createHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rec_channel_square_item, parent, false);
            return new ChannelViewHolder(view);
        }

        public void bindHolder(ChannelViewHolder holder, int position){
            // A null entry skips binding, so a recycled holder keeps the text, image and click
            // target of the row it showed before.
            ChannelInfo2 channel = items.get(position);
            if(channel != null) {
                holder.title.setText(channel.name);
                holder.title.setTextSize(DisplayUtil.unscaleFont(13.0F));
                holder.image.setImageUrl(channel.image, 8, false);
                holder.image.setDefaultImageResId(R.drawable.group_ch_placeholder_bg);
                holder.item =channel;
                // Every row of this card stores the same cardPosition, which the click handler
                // reports.
                holder.position = cardPosition;
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0:items.size();
        }
    }

}

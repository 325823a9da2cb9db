/*
 * A card that lists up to three paid audio album rows from a ChargeAudioData, under a title bar
 * that opens the album's channel. setItemData stores the list host and data and then calls
 * bindItems. That first runs updateItemVisibility, which sets itemCount from the list size (capped
 * at 3) and hides the card when data is null. Each visible row is then bound through an
 * FmAlbumViewHolder cached in the row's tag. A click on the title bar builds a ChannelInfo2 from
 * the data, sends the action log and click report, and launches ContentListActivity.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.nightmode.widget.YdRelativeLayout;

import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.ChargeAudioData;
import unnamed.ChargeAudioItem;
import unnamed.FmAlbumViewHolder;
import unnamed.FontScaleUtil;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.UserActionReporter;

public class ChargeAudioListCardView extends NewsBaseCardView {


    /**
     * Kept for the title bar click, which goes on only when this is a non-finishing Activity.
     */
    private Context context;

    private ChargeAudioData data;

    private View titleBar;
    private YdRelativeLayout item1;
    private YdRelativeLayout item2;
    private YdRelativeLayout item3;
    private TextView titleView;

    /**
     * Number of rows bound, from 0 to 3; only updateItemVisibility sets it, and an empty list
     * leaves it unchanged.
     */
    private int itemCount = 0;

    /**
     * Passed only as the second argument to reportChannelClick.
     */
    public int maxItems = 50;

    public ChargeAudioListCardView(Context context) {
        // Delegates to the two-argument constructor, which already inflates the layout and looks
        // up the views.
        this(context, null);
        this.context = context;
    }

    public ChargeAudioListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFromContext(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChargeAudioListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFromContext(context);
    }

    /**
     * Inflates into this card; initViews then looks up the views once per instance, guarded by
     * viewsInitialized.
     */
    private void initFromContext(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_charge_audio_list, this);
        initViews();
    }

    /**
     * The item is cast to ChargeAudioData, so any other NewsItem type throws ClassCastException.
     */
    public void setItemData(NewsListHost host, NewsItem newsItem) {
        cardListView = host;
        data = (ChargeAudioData) newsItem;

        // Harmless on repeat calls because the viewsInitialized flag makes view lookup run only
        // once.
        initViews();
        bindItems();
    }

    @Override
    protected void initViews() {
        if (!viewsInitialized) {
            viewsInitialized = true;

            titleView = (TextView) findViewById(R.id.titleText);
            titleView.setTextSize(FontScaleUtil.unscaleFont(13.0F));
            titleBar = findViewById(R.id.title_bar);
            item1 = (YdRelativeLayout) findViewById(R.id.charge_list_item1);
            item2 = (YdRelativeLayout) findViewById(R.id.charge_list_item2);
            item3 = (YdRelativeLayout) findViewById(R.id.charge_list_item3);
        }
    }

    private void bindItems() {
        updateItemVisibility();
        if (data == null) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            bindItem(getItemView(i), i);
        }
        titleView.setText(data.title);
        // A new listener is set on each bind and replaces the old one, so clicks always use the
        // current data.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context == null)
                    return;

                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing())
                        return;
                } else {
                    return;
                }
                // The channel is built from data alone, with fromId and channelId both set to
                // data.channelId.
                ChannelInfo2 channel = new ChannelInfo2();
                channel.name = data.channelName;
                channel.fromId = data.channelId;
                channel.channelId = data.channelId;
                channel.hideShare = data.hideShare;

                ActionReporter actionReporter = new ActionReporter(null);
                actionReporter.setLogData(data.logSource, data.logAction, data.impId, data.logMeta);
                actionReporter.send();

                // The click is reported only from a HipuBaseAppCompatActivity; the launch below
                // happens for any Activity.
                if(context != null && context instanceof HipuBaseAppCompatActivity) {
                    UserActionReporter.reportChannelClick(((HipuBaseAppCompatActivity)context).getPageEnumid(), maxItems, channel, data, null, null, null);
                }

                ContentValues values = new ContentValues();
                values.put("chnId",channel.channelId);
                values.put("chnPos", "columnCard");

                ContentListActivity.launch((Activity) context, channel, 1);
            }
        });
    }

    private void updateItemVisibility() {
        if (data == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Example: a size of 5 gives itemCount 3 and shows all three rows; a size of 2 gives
        // itemCount 2 and hides the third row.
        int size = data.getItems().size();
        if (size == 1) {
            itemCount = 1;
            item1.setVisibility(View.VISIBLE);
            item2.setVisibility(View.GONE);
            item3.setVisibility(View.GONE);
        } else if (size == 2) {
            itemCount = 2;
            item1.setVisibility(View.VISIBLE);
            item2.setVisibility(View.VISIBLE);
            item3.setVisibility(View.GONE);
        } else if (size >= 3) {
            itemCount = 3;
            item1.setVisibility(View.VISIBLE);
            item2.setVisibility(View.VISIBLE);
            item3.setVisibility(View.VISIBLE);
        } else {
            item1.setVisibility(View.GONE);
            item2.setVisibility(View.GONE);
            item3.setVisibility(View.GONE);

        }
    }

    private void bindItem(View itemView, int i) {
        if (itemView != null) {
            // The holder is created once per row view and stored in its tag, so rebinding reuses
            // it.
            FmAlbumViewHolder holder = (FmAlbumViewHolder) itemView.getTag();
            if (holder == null) {
                holder = new FmAlbumViewHolder(itemView, cardListView);
                itemView.setTag(holder);
            }
            // For example, with itemCount 2 only the row at i = 1 is marked last.
            boolean isLast = i == itemCount - 1;
            try {
                ChargeAudioItem item = data.getItems().get(i);
                item.channelFromId = data.channelId;
                holder.bind(item, isLast);
            } catch (IndexOutOfBoundsException e) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps indexes 0 to 2 onto the three fixed row views; any other index gives null, which
     * bindItem skips.
     */
    private View getItemView(int i) {
        switch (i) {
            case 0:
                return item1;
            case 1:
                return item2;
            case 2:
                return item3;
            default:
                return null;
        }
    }


}

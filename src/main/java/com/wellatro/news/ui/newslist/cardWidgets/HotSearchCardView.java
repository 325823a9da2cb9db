/*
 * Renders a hot-search card of up to six entries, laid out as three rows of two, and routes taps
 * on an entry to a list screen. setItemData looks up the header and entry views once, then rebinds
 * the header, titles, hot icons and click tags from the SearchChannelGroup. Each entry view
 * carries its BookCategory as its tag, and the shared click listener reads that tag back to build
 * a ChannelInfo2 and pick the screen to open. Attaching the view to a window logs a view event
 * that reads cardData and the host's keyword, so setItemData must have run before the view is
 * attached.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ChannelRouterActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.util.ArrayList;

import unnamed.ActionLogger;
import unnamed.BookCategory;
import unnamed.ChannelInfo2;
import unnamed.NewsItem;
import unnamed.SearchChannelGroup;
import unnamed.NewsListHost;
import unnamed.ReportTracker;

/**
 * 热搜推荐卡view
 */
public class HotSearchCardView extends LinearLayout {
    /**
     * The click listener compares this text with the card's headerTitle. Only a card with exactly
     * this header sends id-less entries through ChannelRouterActivity with realtimeSource.
     */
    private static String realtimeTitle = "实时热搜";

    SearchChannelGroup cardData = null;

    TextView headerView = null;
    /**
     * Slot i pairs titleViews[i] with itemViews[i]. Row line1 fills slots 0 and 1, line2 fills 2
     * and 3, and line3 fills 4 and 5.
     */
    TextView[] titleViews = new TextView[6];
    View[] itemViews = new View[6];

    /**
     * Set on the first findViews call, so view lookups happen once per view even though
     * setItemData runs on every rebind.
     */
    boolean initialized = false;
    NewsListHost itemContext = null;
    String realtimeSource = "realtime";
    /**
     * Card position passed to both channel-click and channel-view logging. It stays 20 unless a
     * caller assigns it.
     */
    public int position = 20;

    public HotSearchCardView(Context context) {
        this(context, null);
    }

    public HotSearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HotSearchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_hot_search, this);
    }

    /**
     * The cast throws ClassCastException if data is not a SearchChannelGroup; findViews runs once per
     * view, bindData on every call.
     */
    public void setItemData(NewsItem data, NewsListHost itemContext) {
        this.cardData = (SearchChannelGroup) data;
        this.itemContext = itemContext;
        findViews();
        bindData();
    }

    protected void findViews() {
        if (!initialized) {
            initialized = true;
            headerView = (TextView) findViewById(R.id.headerTitle);

            // Every row layout reuses the ids title1, title2, item1 and item2, so lookups are
            // scoped to the row view rather than to the whole card.
            View subhd = findViewById(R.id.line1);
            titleViews[0] = (TextView) subhd.findViewById(R.id.title1);
            titleViews[1] = (TextView) subhd.findViewById(R.id.title2);
            itemViews[0] = subhd.findViewById(R.id.item1);
            itemViews[1] = subhd.findViewById(R.id.item2);

            subhd = findViewById(R.id.line2);
            titleViews[2] = (TextView) subhd.findViewById(R.id.title1);
            titleViews[3] = (TextView) subhd.findViewById(R.id.title2);
            itemViews[2] = subhd.findViewById(R.id.item1);
            itemViews[3] = subhd.findViewById(R.id.item2);

            subhd = findViewById(R.id.line3);
            titleViews[4] = (TextView) subhd.findViewById(R.id.title1);
            titleViews[5] = (TextView) subhd.findViewById(R.id.title2);
            itemViews[4] = subhd.findViewById(R.id.item1);
            itemViews[5] = subhd.findViewById(R.id.item2);
        }
    }

    protected void bindData() {
        if (cardData != null) {
            if (!TextUtils.isEmpty(cardData.headerTitle)) {
                headerView.setVisibility(View.VISIBLE);
                headerView.setText(cardData.headerTitle);
            } else {
                headerView.setVisibility(View.GONE);
            }

            // Only the first six entries can be shown, because there are six slots.
            ArrayList<BookCategory> channels = cardData.getItems();
            int channelSize = channels.size();

            int i;
            // Fills slots in order while entries remain. After the break, i holds the first empty
            // slot: with 4 entries, slots 0 to 3 are bound and the next loop clears slots 4 and 5.
            for (i = 0; i < 6; ++i) {
                if (i < channelSize) {
                    BookCategory ci = channels.get(i);

                    titleViews[i].setText(ci.name);
                    // Only tag "hot" gets the end-side hot icon. Every other bound slot has its
                    // drawables cleared, so a rebound view does not keep an icon from an earlier
                    // binding.
                    if (!"hot".equals(ci.tag)) {
                        titleViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        titleViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.explore_hot_icon, 0);
                    }
                    itemViews[i].setTag(ci);
                    itemViews[i].setOnClickListener(itemClickListener);

                } else {
                    break;
                }
            }
            // Resets the text and icon of the unused slots, so a rebinding with fewer entries
            // leaves no old titles on screen.
            for (; i < 6; ++i) {
                titleViews[i].setText("");
                titleViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Shared by all six entry views. It acts only when the tag is the BookCategory set in
     * bindData; for any other tag it does nothing between the trace enter and exit calls.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Object tag = v.getTag();
            ContentValues extra = new ContentValues();
            if (cardData != null)
                extra.put("cardHeader", cardData.headerTitle);
            if (tag instanceof BookCategory) {
                BookCategory ci = (BookCategory) v.getTag();

                ChannelInfo2 channel = new ChannelInfo2();
                channel.name = ci.name;
                channel.channelId = ci.id;
                channel.image = ci.image;
                channel.fromId = ci.fromId;
                // An entry with no id is logged as a keyword. Under the realtime header it opens
                // through ChannelRouterActivity with type 4; under any other header it opens
                // ContentListActivity with type 4. An entry with an id opens ContentListActivity
                // with type 1, and actionSrc records which path ran.
                if (TextUtils.isEmpty(channel.channelId)) {
                    if (TextUtils.equals(realtimeTitle, cardData.headerTitle)) {
                        ChannelRouterActivity.launch(
                                (Activity) getContext(),
                                channel, 4,
                                false, false, null, realtimeSource
                        );
                    } else {
                        ContentListActivity.launch((Activity) getContext(), channel, 4, false);
                    }
                    extra.put("actionSrc", "clickHotSearchCardKeyword");
                } else {
                    ContentListActivity.launch((Activity) getContext(), channel, 1);
                    extra.put("actionSrc", "clickHotSearchCardChannel");
                }

                // The channel click is logged only when the context is a
                // HipuBaseAppCompatActivity, which supplies the page enum id. The clickChannel
                // event below is sent in every case.
                if (getContext() != null) {
                    Context c = getContext();
                    if (c != null && c instanceof HipuBaseAppCompatActivity) {
                        HipuBaseAppCompatActivity activity = (HipuBaseAppCompatActivity) c;
                        ActionLogger.logChannelClick(activity.getPageEnumid(), position, channel, cardData, channel.name, extra);
                    }
                }

                ReportTracker.onEvent(
                        getContext(),
                        "clickChannel"
                );
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Logs a view each time the view is attached, not once per binding. An empty card id is logged
     * as a keyword card and any other id as a channel card, with the card id as channelId.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ContentValues extra = new ContentValues();
        if (TextUtils.isEmpty(cardData.id)) {
            extra.put("actionSrc", "readHotSearchCardKeyword");
        } else {
            extra.put("actionSrc", "readHotSearchCardChannel");
        }
        if (headerView != null) {
            Context c = headerView.getContext();
            ChannelInfo2 channel = new ChannelInfo2();
            channel.channelId = cardData.id;

            if (c instanceof HipuBaseAppCompatActivity) {
                HipuBaseAppCompatActivity activity = (HipuBaseAppCompatActivity) c;
                ActionLogger.logChannelView(activity.getPageEnumid(), position, channel, cardData, itemContext.getKeyword(), null, extra);
            }
        }
    }
}

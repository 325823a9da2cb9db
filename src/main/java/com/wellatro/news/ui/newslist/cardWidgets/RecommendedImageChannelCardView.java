/*
 * Shows recommended navigation items in one of two layouts, chosen by item count. setData uses a
 * horizontal RecyclerView with an ImageChannelAdapter for more than five items. Exactly four or
 * five items go into a fixed row of slots; any other count hides both layouts. Slot clicks and
 * adapter clicks both end in onItemClick, which passes the item and cardPosition to tabTracker.
 * initViews must run before either layout is filled, because it looks up every slot view once.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.ArrayList;

import unnamed.ArticleLauncher;
import unnamed.NavigationItem;
import unnamed.DensityUtil;
import unnamed.ImageChannelAdapter;
import unnamed.NavigationColumns;
import unnamed.SpacingItemDecoration;

public class RecommendedImageChannelCardView  extends LinearLayout implements ImageChannelAdapter.OnItemClickListener {
    /** The card type the list gave this card (used when reporting clicks). */
    public int cardType;
    private boolean initialized;
    private RecyclerView channelList;
    /**
     * Container of the fixed four-or-five-slot layout; after setData with four or more items,
     * exactly one of it and channelList is visible.
     */
    private YdLinearLayout groupOf45;
    private LinearLayout item0Layout, item1Layout, item2Layout, item3Layout, item4Layout;
    private YdRoundedImageView image0, image1, image2, image3, image4;
    private YdTextView name0, name1, name2, name3, name4;
    /**
     * Extra views toggled by count: lastView goes with the fifth slot, while moreLeftView and
     * moreRightView appear only with four items.
     */
    private View moreLeftView, moreRightView, lastView;
    public int cardPosition = 34;
    public ArticleLauncher tabTracker = new ArticleLauncher("recTabs");
    private Context context;

    public RecommendedImageChannelCardView(Context context) {
        this(context, null);
    }

    public RecommendedImageChannelCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecommendedImageChannelCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_rec_image_chn_top, this);
    }

    public void setData(NavigationColumns navigationCard) {
        if(navigationCard == null) {
            return;
        }
        initViews();
        // More than five items go to the scrolling list, with a new adapter built on every call.
        if(navigationCard.items.size() > 5) {
            ImageChannelAdapter adapter = new ImageChannelAdapter(this);
            adapter.setItems(navigationCard.items);
            channelList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            groupOf45.setVisibility(GONE);
            channelList.setVisibility(VISIBLE);
        } else if(navigationCard.items.size() == 4 || navigationCard.items.size() == 5) {
            bindItems(navigationCard.items);
            channelList.setVisibility(GONE);
            groupOf45.setVisibility(VISIBLE);
            // Example: with 4 items, the fifth slot and lastView are hidden and both more views
            // are shown; with 5 items, the fifth slot and lastView show and the more views are
            // hidden.
            int visibility = navigationCard.items.size() == 4 ? GONE:VISIBLE;
            lastView.setVisibility(visibility);
            item4Layout.setVisibility(visibility);
            visibility = navigationCard.items.size() == 4 ? VISIBLE:GONE;
            moreLeftView.setVisibility(visibility);
            moreRightView.setVisibility(visibility);
        } else {
            // Counts from 0 to 3 hide both layouts.
            channelList.setVisibility(GONE);
            groupOf45.setVisibility(GONE);
        }

    }

    private void initViews() {
        if(!initialized) {
            initialized = true;
            channelList = (RecyclerView) findViewById(R.id.groupList);
            float density = DensityUtil.getDensity();
            // Spacing in pixels is density times 17 and times 15; for example, 51 and 45 at
            // density 3.
            channelList.addItemDecoration(new SpacingItemDecoration((int) (density * 17), (int) (density * 15)));
            channelList.setLayoutManager(new LinearLayoutManager(HipuApplication.getInstanceApplication().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            groupOf45 = (YdLinearLayout)findViewById(R.id.group_of_4_5);
            item0Layout = (LinearLayout)findViewById(R.id.item0);
            item1Layout = (LinearLayout)findViewById(R.id.item1);
            item2Layout = (LinearLayout)findViewById(R.id.item2);
            item3Layout = (LinearLayout)findViewById(R.id.item3);
            item4Layout = (LinearLayout)findViewById(R.id.item4);
            lastView = findViewById(R.id.last);
            moreLeftView = findViewById(R.id.more_left);
            moreRightView = findViewById(R.id.more_right);

            // Every slot layout has children with the same ids, so each lookup is scoped to its
            // slot to get that slot's own image and name.
            image0 = (YdRoundedImageView)item0Layout.findViewById(R.id.imv_bg);
            name0 = (YdTextView)item0Layout.findViewById(R.id.name);
            image1 = (YdRoundedImageView)item1Layout.findViewById(R.id.imv_bg);
            name1 = (YdTextView)item1Layout.findViewById(R.id.name);
            image2 = (YdRoundedImageView)item2Layout.findViewById(R.id.imv_bg);
            name2 = (YdTextView)item2Layout.findViewById(R.id.name);
            image3 = (YdRoundedImageView)item3Layout.findViewById(R.id.imv_bg);
            name3 = (YdTextView)item3Layout.findViewById(R.id.name);
            image4 = (YdRoundedImageView)item4Layout.findViewById(R.id.imv_bg);
            name4 = (YdTextView)item4Layout.findViewById(R.id.name);
        }
    }

    @Override
    public void onItemClick(NavigationItem channelTab) {
        tabTracker.launch(context, channelTab, cardPosition);
    }

    /**
     * setData calls this only with 4 or 5 items; slots 0 to 3 are always filled, and slot 4 only
     * when a fifth item exists.
     */
    private void bindItems(final ArrayList<NavigationItem> items) {
        NavigationItem tab = items.get(0);
        image0.setImageUrl(tab.image, 4, true);
        name0.setText(tab.name);
        // Each listener reads from the items list it captured, at click time; the next bindItems
        // call replaces the listeners with ones bound to the new list.
        item0Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onItemClick(items.get(0));
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tab = items.get(1);
        image1.setImageUrl(tab.image, 4, true);
        name1.setText(tab.name);
        item1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onItemClick(items.get(1));
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tab = items.get(2);
        image2.setImageUrl(tab.image, 4, true);
        name2.setText(tab.name);
        item2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onItemClick(items.get(2));
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tab = items.get(3);
        image3.setImageUrl(tab.image, 4, true);
        name3.setText(tab.name);
        item3Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onItemClick(items.get(3));
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // With four items the fifth slot keeps whatever it last showed, but setData has already
        // hidden it.
        if(items.size() == 4) {
            return;
        }
        tab = items.get(4);
        image4.setImageUrl(tab.image, 4, true);
        name4.setText(tab.name);
        item4Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onItemClick(items.get(4));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}

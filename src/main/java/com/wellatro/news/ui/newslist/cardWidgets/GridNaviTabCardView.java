/*
 * Shows navigation tabs as a horizontal list whose items open the tapped tab and report the click.
 * setData replaces the tab list and sets a new adapter. The adapter inflates one layout for the
 * last tab and another for the rest. Each holder takes the current channelStyle when it is created
 * and passes it on when its tab is launched. While a touch is in progress, the parent is asked not
 * to take it over.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdRecyclerView;

import java.util.ArrayList;

import unnamed.ArticleLauncher;
import unnamed.CommonBusinessModule;
import unnamed.FontScaleUtil;
import unnamed.NavigationItem;
import unnamed.ReportTracker;

public class GridNaviTabCardView extends YdRecyclerView {
    /**
     * Style handed to the launcher; 34 by default, or 43 or 109 after the two setters below.
     */
    public int channelStyle = 34;
    private ArrayList<NavigationItem> items;
    NaviTabAdapter adapter = null;
    RecyclerView.LayoutManager layoutManager;

    public GridNaviTabCardView(Context context) {
        super(context);
        // Each constructor sets up its own horizontal, non-reversed layout manager, so items
        // scroll sideways.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }



    public GridNaviTabCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }


    public GridNaviTabCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public void setInterestGraphCard() {
        channelStyle = 43;
    }

    public void setInterestGraphContentCard() {
        channelStyle = 109;
    }

    /**
     * The list is kept by reference, not copied, and every call creates and sets a fresh adapter.
     */
    public void setData(ArrayList<NavigationItem> channelList) {
        this.items = channelList;
        initAdapter();
    }

    private void initAdapter() {
        adapter = new NaviTabAdapter();
        setAdapter(adapter);
    }

    class NaviTabAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            bindItemHolder(((NaviTabViewHolder) viewHolder), i);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            return createItemHolder(viewGroup, i);
        }

        public NaviTabViewHolder createItemHolder(ViewGroup parent, int type) {
            // View type 1 (the last tab) gets the second item layout; every other tab gets the
            // first.
            int res = type == 0 ? R.layout.card_news_content_recommend_channel_item0 : R.layout.card_news_content_recommend_channel_item1;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            NaviTabViewHolder holder = new NaviTabViewHolder(itemView);
            // The style is copied when the holder is made, so holders created before a style
            // change keep the old value.
            holder.style = channelStyle;
            return holder;
        }

        public void bindItemHolder(NaviTabViewHolder viewHolder, int i) {
            // A null entry leaves the holder's earlier title and tab in place.
            NavigationItem tab = items.get(i);
            if (tab != null) {
                viewHolder.titleView.setText(tab.name);
                viewHolder.titleView.setTextSize(FontScaleUtil.unscaleFont(14f));
                viewHolder.tab = tab;
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 5 tabs, only position 4 is type 1; an empty or null list gives type 0
            // everywhere.
            return items != null && position == items.size() - 1 ? 1 : 0;
        }
    }

    @NBSInstrumented
    public static class NaviTabViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

        /**
         * One static launcher, shared by every holder, with the "recTabs" tag.
         */
        public static ArticleLauncher tabTracker = new ArticleLauncher("recTabs");
        public NavigationItem tab;
        public int style;
        public TextView titleView;

        public NaviTabViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            // A holder that was never bound has no tab, so the click is ignored.
            if (tab == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Opens the tab with the style copied when this holder was created, then records the
            // click event.
            tabTracker.launch(v.getContext(), tab, style);
            ContentValues values = new ContentValues();
            values.put("id", tab.interestId);
            values.put("type", String.valueOf(tab.template));
            values.put("groupId", CommonBusinessModule.getInstance().deviceToken);
            values.put("groupFromId", CommonBusinessModule.getInstance().pushToken);
            ReportTracker.onEvent(v.getContext(), "clickNaviTab");
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On press, the parent is asked not to intercept, so horizontal swipes stay in this list;
        // on release, the parent may intercept again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}

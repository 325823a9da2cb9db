/*
 * Shows a titled, horizontally scrolling list of recommended apps in the news list. setItemData
 * stores the host list and the AppsCardData, then runs initViews once to configure the
 * RecyclerView. bindApps sets the title and attaches a new HorizontalAppAdapter filled from the
 * data's apps.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.AppsCardData;
import unnamed.NewsItem;
import unnamed.DensityUtil;
import unnamed.DisplayUtil;
import unnamed.HorizontalAppAdapter;
import unnamed.NewsListHost;
import unnamed.SpacingItemDecoration;

public class RecommendedAppsInHorizontalCardView extends NewsBaseCardView {
    private TextView titleText;
    private RecyclerView recyclerView;
    private AppsCardData channelData;
    public int selectedIndex = 0;
    private Context context;

    public RecommendedAppsInHorizontalCardView(Context context) {
        // Delegates to the two-argument constructor, which already stores the context and inflates
        // the layout.
        this(context, null);
        this.context = context;
    }

    public RecommendedAppsInHorizontalCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecommendedAppsInHorizontalCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_apps_in_horizontal, this);
    }



    public void setItemData(NewsListHost host, NewsItem item) {
        super.cardListView = host;
        // The cast throws if the item is not AppsCardData. Null is not guarded, so bindApps would
        // fail on channelData.title.
        channelData = (AppsCardData) item;
        initViews();
        bindApps();

    }

    @Override
    protected void initViews() {
        // viewsInitialized comes from NewsBaseCardView; it stops the item decoration from being
        // added again, since each addItemDecoration call adds another spacing pass.
        if(!viewsInitialized){
            viewsInitialized = true;
            titleText = (TextView)findViewById(R.id.titleText);
            titleText.setTextSize(DisplayUtil.unscaleFont(13.0F));
            recyclerView = (RecyclerView)findViewById(R.id.groupList);
            float density = DensityUtil.getDensity();
            // Spacing is converted from dp to pixels by density; for example, density 3 gives 6
            // and 45 pixels.
            recyclerView.addItemDecoration(new SpacingItemDecoration((int)(2*density), (int)(15*density)));
            LinearLayoutManager llm = new HeightDetectedLinearLayoutManager(HipuApplication.getInstanceApplication().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(llm);
        }
    }

    private void bindApps() {
        titleText.setText(channelData.title);
        // The adapter receives the host stored in setItemData, which is why setItemData assigns
        // cardListView before binding.
        HorizontalAppAdapter adapter = new HorizontalAppAdapter(context, cardListView);
        adapter.setItems(channelData.getApps());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}

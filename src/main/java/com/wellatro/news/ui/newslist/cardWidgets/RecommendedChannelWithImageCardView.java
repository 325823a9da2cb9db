/*
 * Shows a card with a banner background image and a horizontal list of navigation items over it.
 * setData fills both from a NavigationColumns and creates a new RecommendedChannelAdapter with
 * this view as its click listener. onItemClick then hands the tapped item and cardPosition to
 * tabTracker to open it.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ArticleLauncher;
import unnamed.NavigationItem;
import unnamed.DensityUtil;
import unnamed.NavigationColumns;
import unnamed.RecommendedChannelAdapter;
import unnamed.SpacingItemDecoration;

public class RecommendedChannelWithImageCardView extends FrameLayout implements RecommendedChannelAdapter.OnItemClickListener {
    /** The card type the list gave this card (used when reporting clicks). */
    public int cardType;
    /**
     * Set on the first initViews call, so the lookups, spacing decoration and layout manager are
     * applied only once.
     */
    private boolean initialized;
    private YdNetworkImageView backgroundImage;
    private RecyclerView channelList;
    public int cardPosition = 34;
    /**
     * Opens tapped items; it is created with the label recTabs, and every click from this card
     * goes through it.
     */
    public ArticleLauncher tabTracker = new ArticleLauncher("recTabs");
    private Context context;
    public RecommendedChannelWithImageCardView(Context context) {
        this(context, null);
    }

    public RecommendedChannelWithImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecommendedChannelWithImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_chn_top_rec_chn_with_image, this);
    }

    public void setData(NavigationColumns navigationCard) {
        // Without a banner image URL the card is left as it was: no views are looked up and the
        // list is not rebound.
        if(navigationCard == null || navigationCard.banner == null || TextUtils.isEmpty(navigationCard.banner.imageUrl)) {
            return;
        }
        initViews();
        backgroundImage.setImageUrl(navigationCard.banner.imageUrl, 1, true);
        RecommendedChannelAdapter adapter = new RecommendedChannelAdapter(this);
        adapter.setItems(navigationCard.items);
        channelList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        if(!initialized) {
            initialized = true;
            backgroundImage = (YdNetworkImageView) findViewById(R.id.imv_bg);
            channelList = (RecyclerView) findViewById(R.id.groupList);
            float density = DensityUtil.getDensity();
            // dp values become pixels by density; for example, density 2 gives 54 and 50 pixels.
            channelList.addItemDecoration(new SpacingItemDecoration((int) (density * 27), (int) (density * 25)));
            // The layout manager is built with the application context, not this view's context.
            channelList.setLayoutManager(new LinearLayoutManager(HipuApplication.getInstanceApplication().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public void onItemClick(NavigationItem channelTab) {
        // cardPosition is the card's place in the list, not the index of the tapped item.
        tabTracker.launch(context, channelTab, cardPosition);
    }
}

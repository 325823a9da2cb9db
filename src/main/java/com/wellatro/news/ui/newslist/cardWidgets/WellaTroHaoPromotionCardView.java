/*
 * Shows a promotion card in the news list and routes taps on it. setItemData accepts only a
 * PromotionItem. bindViews then looks up the child views that init inflated and makes this view
 * their click listener, and bindData copies the title and image URLs into them. A tap logs an
 * action built from the item's channel ids and then reads a stored guide flag. If the flag is set,
 * the card asks the hosting NavibarHomeActivity to switch tabs; otherwise it opens the tutorial
 * screen.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.yidianhao.tutorial.WellaTroHaoTutorialActivity;

import unnamed.ActionLogger;
import unnamed.NewsItem;
import unnamed.PromotionItem;
import unnamed.UserPreference;

@NBSInstrumented
public class WellaTroHaoPromotionCardView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set only by setItemData, before any click listener is attached, so onClick never sees it
     * null.
     */
    private PromotionItem promotion = null;

    private View layout = null;
    private TextView titleView = null;
    /**
     * The constructor's context, used in onClick both as the activity whose tab is switched and as
     * the context that starts the tutorial.
     */
    private Context context = null;
    private YdNetworkImageView imageView = null;
    private YdNetworkImageView imageTitleView = null;

    public WellaTroHaoPromotionCardView(Context context) {
        super(context);
        init(context);
    }

    public WellaTroHaoPromotionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WellaTroHaoPromotionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. It inflates the card layout into this view itself, so the ids
     * looked up in bindViews are its children.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.card_yidianhao_promotion, this);
    }

    /**
     * Null or any other NewsItem type returns early and leaves the previous binding as it was.
     * Each accepted call repeats the same view lookups and listener assignments.
     */
    public void setItemData(NewsItem contentItem) {
        if (contentItem == null || !(contentItem instanceof PromotionItem)) {
            return;
        }

        promotion = (PromotionItem) contentItem;
        bindViews();
        bindData();
    }

    private void bindViews() {
        layout = findViewById(R.id.promotion_layout);
        layout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.promotion_title);
        imageView = (YdNetworkImageView) findViewById(R.id.promotion_image);
        imageTitleView = (YdNetworkImageView) findViewById(R.id.promotion_image_title);
        View button = findViewById(R.id.promotion_button);
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);
    }

    /**
     * An empty title or URL skips its setter, so a reused card keeps what it showed before for
     * that field.
     */
    private void bindData() {
        titleView.setVisibility(GONE);
        if (!TextUtils.isEmpty(promotion.title)) {
            titleView.setText(promotion.title);
        }
        if (!TextUtils.isEmpty(promotion.imageUrl)) {
            imageView.setImageUrl(promotion.imageUrl, 0, false);
        }
        imageTitleView.setVisibility(GONE);
        if (!TextUtils.isEmpty(promotion.imageTitleUrl)) {
            imageTitleView.setImageUrl(promotion.imageTitleUrl, 0, false);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.promotion_button || id == R.id.promotion_layout) {
            boolean yiguide = UserPreference.getInstance().isYidianhaoGuideSuccess();
            new ActionLogger.ActionLogBuilder(801)
              .page(17)
              .actionSrc(705)
              .fromId(promotion.channelFromId)
              .channelId(promotion.channelId)
              .setGroupId("g90")
              .setGroupFromId("g90")
              .send();
            // guide already done: switch to the tab, otherwise show the tutorial
            if (yiguide) {
                // When the context is not that activity and the guide is done, a tap only logs.
                if (context instanceof NavibarHomeActivity) {
                    ((NavibarHomeActivity) context).switchTabToWellaTroHao();
                }
            } else {
                WellaTroHaoTutorialActivity.launchActivity(context);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}

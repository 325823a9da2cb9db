/*
 * Shows an ad as a horizontal image strip in a RecyclerView, sized from the screen size and
 * display density. initViews sets up a horizontal layout manager and reads the density. bindData
 * then sizes items for the card's template, adds spacing once, records the source and image count,
 * and builds a new adapter with the size. Clicks copy those recorded values into the ad data
 * first.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;

import unnamed.AdTemplate39Adapter;
import unnamed.AdModuleContext;
import unnamed.FontScaleUtil;
import unnamed.ScreenUtil;
import unnamed.SpacingDecoration;

@NBSInstrumented
public class AdCardTemplate39 extends AdCardWithFeedback implements View.OnClickListener {

    private RecyclerView imageContainer;
    private AdTemplate39Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    private int cardWidth;
    private int cardHeight;
    /**
     * Multiplier for dp-to-pixel math; the default of 3 applies only until initViews reads the
     * real density.
     */
    private float scale = 3;
    private int itemCount;
    private String adSource;
    /**
     * Guards addItemSpacing so the strip gets at most one spacing decoration in this view's
     * lifetime.
     */
    private boolean decorationAdded = false;

    public AdCardTemplate39(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate39(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdCardTemplate39(Context context) {
        this(context, null);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        super.initViews();
        imageContainer = (RecyclerView) findViewById(R.id.image_container);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        imageContainer.setLayoutManager(layoutManager);

        scale = ScreenUtil.getDensity();
    }

    /**
     * Fills cardWidth and cardHeight in pixels. Template 49 gets a fixed 880 by 495. Other
     * templates start from a third of the shorter screen side, less both list paddings and 6dp.
     * That width is capped at 328 px at density 2.75, 332 px at 2.5, and 108dp otherwise. Then
     * height = 0.67 × width and width = 2 × height. Example at density 3, with a 1080 px side and
     * 45 px padding: (1080 − 108) / 3 = 324, cap 324, height 217, width 434.
     */
    private void setWidgetSize(int cardShowType) {
        switch (cardShowType) {
            case 49:
                cardWidth = 880;
                cardHeight = 495;
                break;
            default:
                float totalsidemargin = (int) AdModuleContext.getInstance().getApplication().getResources().getDimension(R.dimen.news_list_padding_left) * 2 + 6 * scale;
                cardWidth = (int) (Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()) - totalsidemargin) / 3; //大部分情况都是这个宽度
                //也有些时候要调整：
                if (scale == 2.75) {
                    cardWidth = Math.min(328, cardWidth);
                } else if (scale == 2.5) {
                    cardWidth = Math.min(332, cardWidth);
                } else {
                    cardWidth = Math.min((int) (108 * scale), cardWidth);
                }
                cardHeight = (int) (cardWidth * 0.67f);
                cardWidth = cardHeight * 2;
                break;
        }

    }

    /**
     * Converts dp gaps to pixels with scale, so 8dp at density 3 is 24 px. The decoration is added
     * only on the first call, so a later bind with another template keeps the first spacing.
     */
    private void addItemSpacing(int normal, int first, int last) {
        int normalpx, firstpx, lastpx;
        normalpx = (int) (normal * scale);
        firstpx = (int) (first * scale);
        lastpx = (int) (last * scale);
        if (!decorationAdded) {
            imageContainer.addItemDecoration(new SpacingDecoration(normalpx, firstpx, lastpx));
            decorationAdded = true;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
		adData.setReportedImageCount(itemCount);
		adData.setAdsFrom(this.adSource);
		super.onClick(v);
		NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void bindData() {
        // Must run before the adapter is built, because the adapter receives cardWidth and
        // cardHeight.
        setWidgetSize(adData.getTemplate());
        // Template 49 gets 8dp gaps and 15dp after the last item, and template 39 gets 3dp gaps
        // only; other templates add no decoration.
        switch (adData.getTemplate()) {
            case 49:
                addItemSpacing(8, 0, 15);
                break;
            case 39:
                addItemSpacing(3, 0, 0);
                break;
            default:
                break;
        }

        adSource = adData.getAdsFrom();//广告源
        itemCount = adData.getImageCount();
        titleText.setTextSize(FontScaleUtil.getFontSizeSp());
        adapter = new AdTemplate39Adapter(this, adData, cardWidth, cardHeight);
        imageContainer.setAdapter(adapter);
    }

}

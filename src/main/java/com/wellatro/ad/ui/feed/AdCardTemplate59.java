/*
 * Shows an ad card with a horizontally scrolling list of images, built on AdCardTemplate3's parent
 * AdCardBasedTemplate. initViews sets up a horizontal RecyclerView and adds one spacing
 * decoration, with sizes converted from dp using the screen density. bindData creates a new
 * AdTemplate39Adapter for each bound ad, with fixed item dimensions. onClick writes the category
 * and card index captured at bind time back onto adData before delegating.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.ad.R;

import unnamed.AdTemplate39Adapter;
import unnamed.ScreenUtil;
import unnamed.SpacingDecoration;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class AdCardTemplate59 extends AdCardBasedTemplate {
    private AdTemplate39Adapter adapter = null;
    private RecyclerView imageList;
    private RecyclerView.LayoutManager layoutManager;
    // Starts at 3 but is replaced by the real density in initViews. It must be set before
    // addSpacingDecoration runs.
    private float scaleRatio = 3;
    // Keeps the decoration from being added more than once, because RecyclerView would otherwise
    // stack the spacing.
    private boolean decorationAdded = false;

    private int itemWidth;
    private int itemHeight;

    private String categoryName;
    private int cardIndex;

    public AdCardTemplate59(Context context) {
        this(context, null);
    }

    public AdCardTemplate59(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate59(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!viewsInitialized) {
            super.initViews();
            imageList = (RecyclerView) findViewById(R.id.image_container);

            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            imageList.setLayoutManager(layoutManager);

            scaleRatio = ScreenUtil.getDensity();
            // Item size in pixels passed to the adapter, and not scaled by density.
            itemWidth = 880;
            itemHeight = 495;

            // At density 3 this gives an 8 dp gap of 24 px, no left padding, and 15 dp right
            // padding of 45 px.
            addSpacingDecoration(8, 0, 15);
        }
    }

    private void addSpacingDecoration(int width, int leftPadding, int rightPadding) {
        int w = (int) (width * scaleRatio);
        int lp = (int) (leftPadding * scaleRatio);
        int rp = (int) (rightPadding * scaleRatio);

        if (!decorationAdded) {
            SpacingDecoration decoration = new SpacingDecoration(w, lp, rp);
            imageList.addItemDecoration(decoration);
            decorationAdded = true;
        }
    }

    @Override
    public void onClick(View view) {
        // Restores the values captured in bindData, so click reporting sees the category and index
        // this card was bound with even if adData was changed since.
        adData.setCardIndex(cardIndex);
        adData.setCategoryName(categoryName);

        super.onClick(view);
    }

    @Override
    protected void bindData() {
        super.bindData();

        categoryName = adData.categoryName;
        cardIndex = adData.getCardIndex();
        // A new adapter is made on each bind rather than reusing the old one, so the list always
        // reflects the current adData.
        adapter = new AdTemplate39Adapter(this, adData, itemWidth, itemHeight);
        imageList.setAdapter(adapter);
    }
}

/*
 * A card for a phone offer, showing a product image, a formatted price, up to three parameter
 * lines and a tag shown when the offer has several images. setItemData casts the item and, only
 * when it is not null, looks up the views and binds them. Three tap targets (summary, product
 * image and "more params") each open the in-app web view with their own URL, plus the item's
 * impression id and log metadata.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.NewsItem;
import unnamed.PhoneOfferItem;

@NBSInstrumented
public class PhoneOfferCardView extends YdLinearLayout implements OnClickListener {

    private YdNetworkImageView productImage;
    private RelativeLayout summaryLayout;
    private RelativeLayout moreParamsLayout;
    private TextView priceView;
    private TextView multiImgTag;
    /**
     * A parallel array with paramViews: index i pairs a layout id with its TextView, and both
     * arrays have three entries.
     */
    private int[] paramIds = new int[]{R.id.parameter1, R.id.parameter2, R.id.parameter3};
    private TextView[] paramViews = new TextView[3];
    private PhoneOfferItem offerData;

    public PhoneOfferCardView(Context context) {
        this(context, null);
    }

    public PhoneOfferCardView(Context context, AttributeSet attrs) {
        // Both the two- and three-argument constructors inflate phone_offer_layout into this view;
        // the one-argument constructor goes through the two-argument one.
        super(context, attrs);
        this.inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhoneOfferCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.phone_offer_layout, this);
    }

    public void setItemData(NewsItem data) {
        // A null item skips all binding, so the views keep whatever they showed before.
        this.offerData = (PhoneOfferItem) data;
        if (offerData != null) {
            findViews();
            bindData();
        }
    }

    /**
     * Runs on every non-null bind, repeating the view lookups and listener wiring each time.
     */
    private void findViews() {
        summaryLayout = (RelativeLayout) findViewById(R.id.phone_summary);
        moreParamsLayout = (RelativeLayout) findViewById(R.id.more_params);
        productImage = (YdNetworkImageView) findViewById(R.id.product_image);
        priceView = (TextView) findViewById(R.id.phone_price);
        multiImgTag = (TextView) findViewById(R.id.multi_img_tag);
        for (int i = 0; i < paramViews.length; i++) {
            paramViews[i] = (TextView) findViewById(paramIds[i]);
        }
        summaryLayout.setOnClickListener(this);
        moreParamsLayout.setOnClickListener(this);
        productImage.setOnClickListener(this);
    }

    private void bindData() {

        productImage.setImageUrl(offerData.productImageUrl, 1, false);
        // The multi-image tag is made visible only when the offer has more than one image.
        if (offerData.imageCount > 1) {
            multiImgTag.setVisibility(VISIBLE);
        }
        // The price is formatted with the R.string.price format string, so that string must hold a
        // placeholder that accepts the type of price.
        priceView.setText(String.format(getResources().getString(R.string.price), offerData.price));
        for (int i = 0; i < paramViews.length; i++) {
            // Parameters beyond three are ignored; missing slots are hidden and filled slots are
            // shown again on a later bind.
            if (i < offerData.parameters.size()) {
                paramViews[i].setText(offerData.parameters.get(i));
                paramViews[i].setVisibility(VISIBLE);
            } else {
                paramViews[i].setVisibility(GONE);
            }
        }

    }

    /**
     * Each of the three ids opens HipuWebViewActivity with a different URL; taps on any other view
     * id do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.phone_summary:
                intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", offerData.summaryUrl);
                intent.putExtra("impid", offerData.impId);
                intent.putExtra("logmeta", offerData.logMeta);
                getContext().startActivity(intent);
                break;
            case R.id.product_image:
                intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", offerData.productPageUrl);
                intent.putExtra("impid", offerData.impId);
                intent.putExtra("logmeta", offerData.logMeta);
                getContext().startActivity(intent);
                break;
            case R.id.more_params:
                intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", offerData.moreParamsUrl);
                intent.putExtra("impid", offerData.impId);
                intent.putExtra("logmeta", offerData.logMeta);
                getContext().startActivity(intent);
                break;
        }
    }

}

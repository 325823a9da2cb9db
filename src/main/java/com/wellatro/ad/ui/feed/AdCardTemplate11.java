/*
 * Feed ad card for a form-style activity, showing a large image, a source, and an activity row
 * with its own icon and button text. Tapping the row opens the ad's form or landing url in a web
 * view route and sends three reports. Tapping elsewhere on the card goes through the base click
 * handler. Image and text binding happen only while the card helper reports stopped.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.AdActionHelper;
import unnamed.CardItem;
import unnamed.AdTracker;
import unnamed.DeferredCallManager;
import unnamed.FontScaleUtil;
import unnamed.PlaybackController;

public class AdCardTemplate11 extends AdBaseCardView {

    private static final String TAG = AdCardTemplate11.class.getSimpleName();

    protected YdNetworkImageView largeImage;
    protected YdNetworkImageView activityIcon;
    protected TextView activityName;

    protected TextView sourceText2;

    public AdCardTemplate11(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdCardTemplate11(Context context) {
        super(context);
    }

    public AdCardTemplate11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        super.initViews();

        largeImage = (com.wellatro.news.image.YdNetworkImageView) findViewById(R.id.large_image);
        activityIcon = (YdNetworkImageView) findViewById(R.id.activityIcon);
        activityName = (TextView) findViewById(R.id.activityName);
        activityName.setTextSize(FontScaleUtil.unscaleFont(11.0f));
        // The title size is the user's font size passed through unscaleFont.
        titleText.setTextSize(FontScaleUtil.unscaleFont(FontScaleUtil.getFontSizeSp()));
        // Uses the same source id as the base sourceText, so updateViews also writes the source
        // text into this view after bindData.
        sourceText2 = (TextView) findViewById(R.id.source);
        sourceText2.setTextSize(FontScaleUtil.unscaleFont(10.0f));
    }

    @Override
    public void setItemData(PlaybackController cardHelper, int position, CardItem itemData, boolean isCached, boolean forcedRefresh) {
        // forcedRefresh is passed on as false whatever the caller gave.
        super.setItemData(cardHelper, position, itemData, isCached, false);
        View activityLayout = findViewById(R.id.activity_container);
        // Set on every bind, replacing the last listener; it reads adData when clicked, so it
        // always uses the ad bound last.
        activityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String url;
                // formUrl is preferred for url, which the webview opens and the last report records.
                if (!TextUtils.isEmpty(adData.formUrl)) {
                    url = adData.formUrl;
                } else {
                    url = adData.getUrl();
                }
                // A missing url, or the literal string "null" in any letter case, skips the web
                // view and all reports.
                if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
                    // The current time in ms serves as the cid passed to the web view and to the
                    // last report.
                    long cid = System.currentTimeMillis();
                    Bundle extras = new Bundle();
                    extras.putSerializable("ad_card", adData);
                    // Builds the web view route with the ad in a bundle, the url passed through
                    // AdTracker.buildUrl with the ad id, and the cid.
                    DeferredCallManager.getInstance().create("/m/webview")
                            .put("bundle", extras)
                            .put("url", AdTracker.buildUrl(url, String.valueOf(adData.getAid()), true))
                            .put("cid", cid)
                            .get();
                    AdActionHelper.report(adData, null, null, null);
                    AdActionHelper.report(adData, true, null);
                    AdActionHelper.report(adData, cid, url);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void bindData() {
        if (cardHelper.isStopped()) {
            if (TextUtils.isEmpty(adData.source)) {
                sourceText2.setVisibility(GONE);
            } else {
                sourceText2.setText(adData.source);
                sourceText2.setVisibility(VISIBLE);
            }
            // Without a main image the large image is hidden; the icon and button name keep their
            // earlier content when their fields are empty.
            if (!TextUtils.isEmpty(adData.getImage())) {
                loadImage(largeImage, adData.getImage(), 7);
            } else {
                largeImage.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(adData.formIconUrl)) {
                loadImage(activityIcon, adData.formIconUrl, 4);
            }
            if (!TextUtils.isEmpty(adData.buttonName)) {
                activityName.setText(adData.buttonName);
            }
        }
    }

}

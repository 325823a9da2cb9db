/*
 * Shows a multi-link ad card with up to two images, up to three headlines and up to three tappable
 * subtitles separated by divider lines. initViews looks up its views directly and does not call
 * the parent's initViews, so it also finds titleText itself. bindData shows or hides the ad tag
 * and fills the images, headlines and subtitles. Each subtitle tap opens its own URL from
 * adData.subtitleUrls, falling back to the ad's main URL. openUrl builds a tracked click URL,
 * opens it through the "/m/webview" route and reports the click and the landing page open.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.AdActionHelper;
import unnamed.AdTracker;
import unnamed.DeferredCallManager;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class AdCardTemplate8 extends AdCardWithFeedback {
    private static final String LOG_TAG = AdCardTemplate8.class.getSimpleName();

    YdNetworkImageView logoImage;
    YdNetworkImageView promoteImage;

    View adTagView;
    LinearLayout layoutAd;
    // Three headline and subtitle slots but only two dividers: divider i sits before subtitle i+1.
    TextView[] headlineViews = new TextView[3];
    TextView[] subtitleViews = new TextView[3];
    View[] dividerLines = new View[2];

    public AdCardTemplate8(Context context) {
        this(context, null);
    }

    public AdCardTemplate8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assign data to views
     */
    @Override
    protected void bindData() {
        if (adTagView != null) {
            adTagView.setVisibility(adData.noFlag ? View.GONE : View.VISIBLE);
        }
        bindImages();

        bindHeadlines();

        bindSubtitles();
    }

    // With two URLs, the first goes to the logo and the second to the promo image. With one URL,
    // only the promo image loads. With zero or three or more, neither view is loaded.
    private void bindImages() {
        int length = adData.imageUrls.length;
        if (length == 2) {
            loadImage(logoImage, adData.imageUrls[0], 0);
            loadImage(promoteImage, adData.imageUrls[1], 0);
        }

        if (length == 1) {
            loadImage(promoteImage, adData.imageUrls[0], 0);
        }
    }

    private void bindSubtitles() {
        int size = adData.multiSubtitles.length;
        // With no subtitles, the method returns early and the views and dividers keep their
        // previous visibility.
        if (size < 1) {
            return;
        }
        int count = Math.min(size, 3);
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(adData.multiSubtitles[i])) {
                subtitleViews[i].setVisibility(View.GONE);
            } else {
                subtitleViews[i].setText(adData.multiSubtitles[i]);
                subtitleViews[i].setVisibility(View.VISIBLE);
            }
        }
        // Hides the unused slots and the divider before each one. With one subtitle, j runs 1 and
        // 2, which hides dividers 0 and 1.
        for (int j = count; j < 3; j++) {
            subtitleViews[j].setVisibility(View.GONE);
            dividerLines[j - 1].setVisibility(View.GONE);
        }
    }

    private void bindHeadlines() {
        int size = adData.multiHeadlines.length;
        // As with subtitles, an empty array leaves the headline views as they were.
        if (size < 1) {
            return;
        }

        int count = Math.min(size, 3);
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(adData.multiHeadlines[i])) {
                headlineViews[i].setVisibility(View.GONE);
            } else {
                headlineViews[i].setText(adData.multiHeadlines[i]);
                headlineViews[i].setVisibility(View.VISIBLE);
            }
        }
        for (int j = count; j < 3; j++) {
            headlineViews[j].setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // Set on every call, before the guard, so the default tag stays off even if views were
        // already set up.
        defaultTagEnabled = false;
        if (!viewsInitialized) {
            logoImage = (YdNetworkImageView) findViewById(R.id.logo_image);
            promoteImage = (YdNetworkImageView) findViewById(R.id.promote_image);
            adTagView = findViewById(R.id.ad_tag);
            titleText = (TextView) findViewById(R.id.title);

            // The headlines are looked up inside the headlines_tv container, so textView1 to
            // textView3 resolve within it.
            headlineViews[0] = (TextView) findViewById(R.id.headlines_tv).findViewById(R.id.textView1);
            headlineViews[1] = (TextView) findViewById(R.id.headlines_tv).findViewById(R.id.textView2);
            headlineViews[2] = (TextView) findViewById(R.id.headlines_tv).findViewById(R.id.textView3);

            subtitleViews[0] = (TextView) findViewById(R.id.subtitles_tv1);
            subtitleViews[1] = (TextView) findViewById(R.id.subtitles_tv2);
            subtitleViews[2] = (TextView) findViewById(R.id.subtitles_tv3);
            subtitleViews[0].setOnClickListener(this);
            subtitleViews[1].setOnClickListener(this);
            subtitleViews[2].setOnClickListener(this);

            dividerLines[0] = findViewById(R.id.vertical_divider_line1);
            dividerLines[1] = findViewById(R.id.vertical_divider_line2);

            layoutAd = (LinearLayout) findViewById(R.id.layout_ad);
            layoutAd.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Subtitle n uses subtitleUrls[n-1] only when the array is long enough. Otherwise it opens
        // the ad's main URL.
        int size = adData.subtitleUrls.length;
        int id = view.getId();
        if (id == R.id.subtitles_tv1) {
            if (size >= 1) {
                openUrl(adData.subtitleUrls[0]);
            } else {
                openUrl(adData.getUrl());
            }
        } else if (id == R.id.subtitles_tv2) {
            if (size >= 2) {
                openUrl(adData.subtitleUrls[1]);
            } else {
                openUrl(adData.getUrl());
            }
        } else if (id == R.id.subtitles_tv3) {
            if (size >= 3) {
                openUrl(adData.subtitleUrls[2]);
            } else {
                openUrl(adData.getUrl());
            }
        } else if (view.getId() == R.id.layout_ad) {
            openUrl(adData.getUrl());
        }
    }

    private void openUrl(String url) {
        if (adData == null) {
            return;
        }
        // An empty link falls back to the main URL. If that is empty too, nothing opens and
        // nothing is reported.
        if (TextUtils.isEmpty(url)) {
            url = adData.getUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            long timestamp = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ad_card", adData);

            // The same timestamp is sent as "cid" and used in the landing page report that
            // follows, so the two can be matched.
            DeferredCallManager.getInstance().create("/m/webview")
                    .put("bundle", bundle)
                    .put("url", AdTracker.buildClickUrl(url, String.valueOf(adData.getAid()), true))
                    .put("cid", timestamp)
                    .get();
            AdActionHelper.reportClick(adData, true, null);
            AdActionHelper.reportLandingPageOpen(adData, timestamp, url);
        }
    }
}

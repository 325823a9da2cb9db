/*
 * Feed ad card for an app that shows an icon, a name, a title, an optional source and a count, and
 * wires a download button to a DownloadHelper. The base class drives it: setItemData calls
 * initViews once, then calls refresh, which binds the ad to the helper and calls bindData here,
 * and then calls updateViews.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.AdConfigManager;
import unnamed.DownloadHelper;
import unnamed.FontScaleUtil;

public class AdAppTemplate5 extends AdCardWithFeedback {
    YdNetworkImageView iconImage;
    TextView nameText;
    TextView downloadButton;
    TextView countText;
    TextView appSourceText;
    /**
     * Defaults to 60,000 ms; initViews lowers it to 500 ms when the config's fastMode is 1.
     */
    long refreshInterval = 60 * 1000L;


    public AdAppTemplate5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdAppTemplate5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdAppTemplate5(Context context) {
        this(context, null);
    }



    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        super.initViews();

        iconImage = (YdNetworkImageView) findViewById(R.id.imgIcon);
        nameText = (TextView) findViewById(R.id.name);
        nameText.setTextSize(FontScaleUtil.getFontSizeSp());
        // Replaces the base class's titleText lookup with the summary view, so updateViews later
        // writes the ad's title or summary there.
        titleText = (TextView) findViewById(R.id.summary);
        appSourceText = (TextView)findViewById(R.id.source);
        appSourceText.setVisibility(View.GONE);
        countText = (TextView) findViewById(R.id.txtCount);
        appSourceText.setTextSize(FontScaleUtil.unscaleFont(10.0f));
        countText.setTextSize(FontScaleUtil.unscaleFont(10.0f));
        downloadButton = (TextView) findViewById(R.id.downloadBtn);

        if(AdConfigManager.getInstance().fastMode == 1) {
            refreshInterval = 500L;
        }

        // Without a download button no helper is made, so refresh skips binding and progress
        // events are ignored.
        if (downloadButton != null) {
            downloadHelper = new DownloadHelper(downloadButton);
        }
    }

    @Override
    protected void bindData() {
        nameText.setText(adData.title);
        if (!TextUtils.isEmpty(adData.source)) {
            appSourceText.setVisibility(View.VISIBLE);
            appSourceText.setText(adData.source);
        } else {
            appSourceText.setVisibility(View.GONE);
        }
        // A count of zero or less leaves the text as it was.
        if(adData.count > 0){
            countText.setText(String.valueOf(adData.count));
        }
        loadImage(iconImage, adData.getImage(), 0);
    }
}

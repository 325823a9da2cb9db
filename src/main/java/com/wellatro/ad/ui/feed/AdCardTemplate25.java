/*
 * Shows an app ad with an icon, app name and an optional source line. initViews finds the views,
 * applies scaled font sizes, hides the source until the data says otherwise and attaches a
 * DownloadHelper to the download button when the layout has one. bindData fills in the name, the
 * source and the icon.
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

import unnamed.DownloadHelper;
import unnamed.AdConfigManager;
import unnamed.FontScaleUtil;

public class AdCardTemplate25 extends AdCardWithFeedback {
    /**
     * Defaults to 60000 ms; initViews lowers it to 500 ms when the ad config's debug mode is 1.
     */
    long delayMs = 60000;
    YdNetworkImageView imageView;
    TextView nameView;
    TextView downloadButton;
    TextView sourceView;

    public AdCardTemplate25(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate25(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdCardTemplate25(Context context) {
        this(context, null);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            this.imageView = (YdNetworkImageView) findViewById(R.id.imgIcon);
            this.nameView = (TextView) findViewById(R.id.name);
            this.nameView.setTextSize(FontScaleUtil.getFontSizeSp());
            this.sourceView = (TextView) findViewById(R.id.source);
            this.sourceView.setVisibility(View.GONE);
            this.sourceView.setTextSize(FontScaleUtil.getScaledFontSize(10.0f));
            this.downloadButton = (TextView) findViewById(R.id.downloadBtn);
            if (AdConfigManager.getInstance().debugMode == 1) {
                this.delayMs = 500;
            }
            // Layouts without the button get no helper from this step.
            if (this.downloadButton != null) {
                this.downloadHelper = new DownloadHelper(this.downloadButton);
            }
        }
    }

    @Override
    protected void bindData() {
        this.nameView.setText(this.adData.appName);
        // Both branches set visibility because a view reused for an ad
        // without a source must hide it again.
        if (!TextUtils.isEmpty(this.adData.source)) {
            this.sourceView.setVisibility(View.VISIBLE);
            this.sourceView.setText(this.adData.source);
        } else {
            this.sourceView.setVisibility(View.GONE);
        }
        // The icon is loaded with image mode 0, the same value the large-image cards pass.
        loadImage(this.imageView, this.adData.getImage(), 0);
    }
}

/*
 * Feed ad card that shows a summary-styled title, a download count and a download button backed by
 * DownloadHelper; the base class calls initViews once and then bindData on each bind.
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

import unnamed.AdConfigManager;
import unnamed.DownloadHelper;
import unnamed.FontScaleUtil;

public class AdCardBasedTemplate extends AdCardWithFeedback {

    TextView downloadButton;
    TextView countText;
    /**
     * 60,000 ms by default, lowered to 500 ms in initViews when the config's fastMode is 1.
     */
    long refreshInterval = 60 * 1000L;


    public AdCardBasedTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardBasedTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdCardBasedTemplate(Context context) {
        this(context, null);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        super.initViews();

        // Points the base titleText at the summary view and sizes it from the user's font setting;
        // updateViews later fills it with the title or summary.
        titleText = (TextView) findViewById(R.id.summary);
        titleText.setTextSize(FontScaleUtil.getFontSizeSp());
        countText = (TextView) findViewById(R.id.txtCount);
        countText.setTextSize(FontScaleUtil.unscaleFont(10.0f));
        downloadButton = (TextView) findViewById(R.id.downloadBtn);

        if(AdConfigManager.getInstance().fastMode == 1) {
            refreshInterval = 500L;
        }

        if (downloadButton != null) {
            downloadHelper = new DownloadHelper(downloadButton);
        }
    }

    @Override
    protected void bindData() {
        // A positive count is shown, e.g. 42 as "42"; zero or less hides the view, so a rebind
        // clears an older count.
        if (adData.count > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(adData.count));
        } else {
            countText.setVisibility(View.GONE);
        }
    }
}

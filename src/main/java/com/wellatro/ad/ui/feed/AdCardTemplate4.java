/*
 * Ad card with a title, one small image, a source label and a count badge. initViews scales the
 * text and finds the views. It also builds a click listener that starts or opens an app download,
 * and sizes the small image from the screen and density. bindData fills the labels from the ad
 * data and then loads the image.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.AdActionHelper;
import unnamed.AdTracker;
import unnamed.AdModuleContext;
import unnamed.FontScaleUtil;
import unnamed.ScreenUtil;

public class AdCardTemplate4 extends AdCardWithFeedback {

    private static final String TAG = AdCardTemplate4.class.getSimpleName();
    protected YdNetworkImageView smallImage;
    protected TextView sourceText;
    protected TextView countText;
    protected OnClickListener downloadClickListener;

    public AdCardTemplate4(Context context) {
        this(context, null);
    }

    public AdCardTemplate4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }

        super.initViews();
        titleText.setTextSize(FontScaleUtil.getFontSizeSp());
        sourceText = (TextView) findViewById(R.id.source);
        sourceText.setTextSize(FontScaleUtil.unscaleFont(10));
        smallImage = (YdNetworkImageView) findViewById(R.id.small_image);
        countText = (TextView) findViewById(R.id.txtCount);

        downloadClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                // The download file name is the app name plus .apk; nothing happens when the ad
                // has no action URL.
                String saveFileName = adData.appName + ".apk";
                if (!TextUtils.isEmpty(adData.actionUrl)) {
                    // When the module says to skip downloading, the download is only opened.
                    // Otherwise it starts, and the ad URL is sent as a tracking URL along with the
                    // ad id.
                    if (AdModuleContext.getInstance().shouldSkipDownload()) {
                        AdActionHelper.openDownload(getContext(), adData);
                    } else {
                        AdActionHelper.startDownload(getContext(), adData, adData.appName, saveFileName);
                        AdTracker.sendTrackingUrls(new String[]{adData.getUrl()}, String.valueOf(adData.getAid()), false);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        // Sized only when the layout has a small image. Width is a third of the shorter screen
        // side, less both list paddings and 6dp, capped at 328 px at density 2.75, 332 px at 2.5,
        // and 108dp otherwise; height is 0.67 × width. Example at density 2, with a 720 px side
        // and 30 px padding: (720 − 72) / 3 = 216, cap 216, height 144.
        if (smallImage != null) {

            float scale = ScreenUtil.getDisplayDensity();
            float totalsidemargin = AdModuleContext.getInstance().getContext().getResources().getDimension(R.dimen.news_list_padding_left) * 2 + 6 * scale;

            int screenWidth = Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
            int imageWidth = (int) (screenWidth - totalsidemargin) / 3; //大部分情况都是这个宽度
            //也有些时候要调整：
            if (ScreenUtil.getDisplayDensity() == 2.75) {
                imageWidth = Math.min(328, imageWidth);
            } else if (ScreenUtil.getDisplayDensity() == 2.5) {
                imageWidth = Math.min(332, imageWidth);
            } else {
                imageWidth = Math.min((int)(108 * ScreenUtil.getDisplayDensity()), imageWidth);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallImage.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = (int)(imageWidth*0.67f);
            smallImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void bindData() {
        // Binding is skipped until both the cardHelper and the card are set.
        if (cardHelper == null || adData == null) {
            return;
        }


        // The source label shows only when the source is non-empty and differs from the fixed
        // label compared here.
        if (!TextUtils.isEmpty(adData.source) && !TextUtils.equals(adData.source, "推广")) {
            sourceText.setText(adData.source);
            sourceText.setVisibility(View.VISIBLE);
        } else {
            sourceText.setVisibility(View.GONE);
        }

        // countText is hidden when the card has no positive count.
        if (adData.count > 0) {
            countText.setText(String.valueOf(adData.count));
            countText.setVisibility(VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }

        loadImage();
    }

    /**
     * Public entry that reloads the small image from the ad's image URL; adData must already be
     * set.
     */
    public void loadImage() {
        loadImage(smallImage, adData.getImage(), 0);
    }
}

/*
 * Shows an ad with a small image and a call-to-action button whose width matches the image.
 * initViews computes a card width and height once from the screen size and density, then wires the
 * button: button type 3 places a call through the tracker, type 0 runs the ad's action and records
 * a click, and other types do nothing. While the card helper reports stopped, bindData applies
 * those sizes to the button and image, sets the button label, and loads or hides the image.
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

import java.util.UUID;

import unnamed.AdActionHelper;
import unnamed.ScreenUtil;
import unnamed.FontScaleUtil;
import unnamed.AdModuleContext;

public class AdCardTemplate26 extends AdCardWithFeedback {
    private static final String TAG = AdCardTemplate26.class.getSimpleName();
    private TextView callButton;
    protected int cardHeight;
    protected int cardWidth;
    /**
     * Only a default; computeImageSize replaces it with the device density before it is used.
     */
    private float density = 3.0f;
    private YdNetworkImageView smallImage;

    public AdCardTemplate26(Context context) {
        this(context, null);
    }

    public AdCardTemplate26(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate26(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            computeImageSize();
            this.smallImage = (YdNetworkImageView) findViewById(R.id.small_image);
            this.sourceText = (TextView) findViewById(R.id.ad_26_source);
            this.callButton = (TextView) findViewById(R.id.call);
            this.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (AdCardTemplate26.this.adData != null) {
                        if (AdCardTemplate26.this.adData.buttonType == 3) {
                            AdCardTemplate26.this.getTracker(AdCardTemplate26.this.adData).call(v.getContext());
                        } else if (AdCardTemplate26.this.adData.buttonType == 0) {
                            // A fresh random ID is passed on each tap.
                            AdActionHelper.performAction(AdCardTemplate26.this.adData, null, null, UUID.randomUUID().toString());
                            AdCardTemplate26.this.handleClick();
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * The width is a third of the shorter screen side after both list paddings and 6 dp are
     * removed, then capped. For 1080 by 1920 at density 3 with 45 px padding: 1080 minus (90 plus
     * 18) is 972, a third is 324, the cap of 108 times 3 is also 324, and the height is 324 times
     * 0.67, truncated to 217.
     */
    private void computeImageSize() {
        this.density = ScreenUtil.getDensity();
        float displayWidth = (float) (ScreenUtil.getScreenWidth() < ScreenUtil.getScreenHeight() ? ScreenUtil.getScreenWidth() : ScreenUtil.getScreenHeight());
        this.cardWidth = (int) (displayWidth - ((((float) ((int) AdModuleContext.getInstance().getApplication().getResources().getDimension(R.dimen.news_list_padding_left))) * 2.0f) + (6.0f * this.density))) / 3;
        // Densities 2.75 and 2.5 get fixed pixel caps instead of the 108 dp one.
        if (((double) this.density) == 2.75d) {
            this.cardWidth = Math.min(328, this.cardWidth);
        } else if (((double) this.density) == 2.5d) {
            this.cardWidth = Math.min(332, this.cardWidth);
        } else {
            this.cardWidth = Math.min((int) (108.0f * this.density), this.cardWidth);
        }
        this.cardHeight = (int) (((float) this.cardWidth) * 0.67f);
    }

    @Override
    protected void bindData() {
        RelativeLayout.LayoutParams params;
        if (this.cardHelper.isStopped()) {
            if (this.callButton != null) {
                params = (RelativeLayout.LayoutParams) this.callButton.getLayoutParams();
                params.width = this.cardWidth;
                this.callButton.setLayoutParams(params);
                if (!TextUtils.isEmpty(this.adData.buttonName)) {
                    this.callButton.setText(this.adData.buttonName);
                } else {
                    this.callButton.setText(R.string.ad_call);
                }
            }
            this.titleText.setTextSize(FontScaleUtil.getFontSizeSp());
            // The early return skips the hide step, so the image is hidden only when the ad has no
            // image URL.
            if (!TextUtils.isEmpty(this.adData.getImage())) {
                resizeImage(this.smallImage);
                loadImage(this.smallImage, this.adData.getImage(), 3);
                return;
            }
            this.smallImage.setVisibility(View.GONE);
        }
    }

    /**
     * The view's layout params are cast to the RelativeLayout type, so it must sit in a
     * RelativeLayout; a null view is ignored.
     */
    protected void resizeImage(YdNetworkImageView img) {
        if (img != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            params.width = this.cardWidth;
            params.height = this.cardHeight;
            img.setLayoutParams(params);
        }
    }
}

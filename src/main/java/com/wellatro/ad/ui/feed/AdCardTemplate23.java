/*
 * Shows an animated GIF ad. initViews sizes the GIF view once to the screen width less the left
 * padding on each side, at half that height; e.g. 1080 px with 30 px padding gives 1020 by 510.
 * bindData hands the view the GIF URL together with the ad's still image URL, only while the card
 * helper reports stopped.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdGifTextureView;

import unnamed.FontScaleUtil;
import unnamed.ScreenUtil;

public class AdCardTemplate23 extends AdCardWithFeedback {
    private static final String TAG = AdCardTemplate3.class.getSimpleName();
    private YdGifTextureView gifImage;

    public AdCardTemplate23(Context context) {
        this(context, null);
    }

    public AdCardTemplate23(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate23(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            this.titleText.setTextSize(FontScaleUtil.getScaledFontSize(15.0f));
            this.gifImage = (YdGifTextureView) findViewById(R.id.gif_frame);
            int w = ScreenUtil.getScreenWidth() - (getResources().getDimensionPixelSize(R.dimen.left_padding) * 2);
            this.gifImage.setImageSize(w, w / 2);
            // Marks setup as done so a later call skips the sizing.
            this.viewsInitialized = true;
        }
    }

    @Override
    protected void bindData() {
        if (this.cardHelper.isStopped()) {
            this.gifImage.setImageUrl(this.adData.gifUrl, this.adData.getImage());
        }
    }
}

/*
 * Shows a large-image ad built on AdCardTemplate4, with a ratio-keeping image and a title band.
 * For templates 203 and 207, bindData registers a one-shot layout listener that sets the band to
 * 35% of the image height, then hands off to the parent's bind. The no-argument loadImage picks
 * the image's ratio from the template and loads it.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdRatioImageView;

public class AdCardTemplate3 extends AdCardTemplate4 {
    private static final String TAG7 = AdCardTemplate3.class.getSimpleName();
    protected YdRatioImageView largeRatioImage;
    protected View titleBackground;

    public AdCardTemplate3(Context context) {
        this(context, null);
    }

    public AdCardTemplate3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            this.largeRatioImage = (YdRatioImageView) findViewById(R.id.large_image);
            this.titleBackground = findViewById(R.id.title_background);
        }
    }

    @Override
    protected void bindData() {
        // The listener is registered before super.bindData runs; e.g. a 500 px image later gives a
        // 175 px band.
        if (this.adData.getTemplate() == 203 || this.adData.getTemplate() == 207) {
            this.titleBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = AdCardTemplate3.this.titleBackground.getLayoutParams();
                    params.height = (int) (((double) AdCardTemplate3.this.largeRatioImage.getHeight()) * 0.35d);
                    AdCardTemplate3.this.titleBackground.setLayoutParams(params);
                    // API 16 and up use removeOnGlobalLayoutListener, older versions the
                    // deprecated name; the removal means the band is sized once per registration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        AdCardTemplate3.this.titleBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        AdCardTemplate3.this.titleBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        super.bindData();
    }

    /**
     * No-argument overload that sets the ratio and then delegates to the three-argument loadImage
     * with image mode 7.
     */
    @Override
    public void loadImage() {
        // Template 33 uses ratio 1.0 and all others 0.5; the image is then loaded at that ratio.
        if (this.adData.getTemplate() == 33) {
            this.largeRatioImage.setLengthWidthRatio(1.0f);
        } else {
            this.largeRatioImage.setLengthWidthRatio(0.5f);
        }
        loadImage(this.largeRatioImage, this.adData.getImage(), 7);
    }
}

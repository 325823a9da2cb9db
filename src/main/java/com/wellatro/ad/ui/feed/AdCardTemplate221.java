/*
 * Shows an ad card with one large image under a title band. After the parent binds, template 221
 * cards size the band to 35% of the image's laid-out height through a layout listener that removes
 * itself after its first call. The image is then loaded, or hidden when the ad has no image URL.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class AdCardTemplate221 extends AdCardBasedTemplate {
    protected View titleBackground;
    private YdNetworkImageView largeImage;

    public AdCardTemplate221(Context context) {
        super(context);
    }

    public AdCardTemplate221(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate221(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            this.largeImage = (YdNetworkImageView) findViewById(R.id.large_image);
            this.titleBackground = findViewById(R.id.title_background);
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        if (this.adData.getTemplate() == 221) {
            // The image height is only known after layout, so the band is sized in the next global
            // layout pass; e.g. a 540 px image gives a 189 px band.
            this.titleBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = AdCardTemplate221.this.titleBackground.getLayoutParams();
                    params.height = (int) (((double) AdCardTemplate221.this.largeImage.getHeight()) * 0.35d);
                    AdCardTemplate221.this.titleBackground.setLayoutParams(params);
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated name. Removing the listener keeps the resize from repeating on
                    // every later layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        AdCardTemplate221.this.titleBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        AdCardTemplate221.this.titleBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(this.adData.getImage())) {
            // A card with no image URL collapses the image area.
            this.largeImage.setVisibility(View.GONE);
        } else {
            loadImage(this.largeImage, this.adData.getImage(), 0);
        }
    }
}

/*
 * Shows an ad card with one large image under the parent's content. initViews fixes the image
 * height once to half the screen width less both list paddings; e.g. 1080 minus 2 times 45 gives
 * 990 and a height of 495. bindData loads the image, or hides it when the ad has no image URL.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ScreenUtil;

public class AdCardTemplate2x extends AdCardBasedTemplate {
    YdNetworkImageView largeImage;

    public AdCardTemplate2x(Context context) {
        super(context);
    }

    public AdCardTemplate2x(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate2x(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            this.largeImage = (YdNetworkImageView) findViewById(R.id.large_image);
            // The cast requires the image to sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.largeImage.getLayoutParams();
            this.largeImage.measure(params.width, params.height);
            params.height = (int) ((ScreenUtil.getScreenWidth() - getResources().getDimension(R.dimen.news_list_padding_left) - getResources().getDimension(R.dimen.news_list_padding_left)) * 500.0f / 1000.0f);
            this.largeImage.setLayoutParams(params);
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        if (TextUtils.isEmpty(this.adData.getImage())) {
            this.largeImage.setVisibility(View.GONE);
        } else {
            loadImage(this.largeImage, this.adData.getImage(), 0);
        }
    }
}

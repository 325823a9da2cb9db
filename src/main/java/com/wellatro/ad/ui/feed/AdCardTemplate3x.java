/*
 * Ad card with three images side by side, whose shared height is set once from the screen width.
 * initViews finds the three image views and gives each the same height. bindData loads one URL
 * into each view in order.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ScreenUtil;

public class AdCardTemplate3x extends AdCardBasedTemplate {

    YdNetworkImageView[] images;

    public AdCardTemplate3x(Context context) {
        super(context);
    }

    public AdCardTemplate3x(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate3x(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }

        super.initViews();

        images = new YdNetworkImageView[3];
        images[0] = (YdNetworkImageView) findViewById(R.id.news_img1);
        images[1] = (YdNetworkImageView) findViewById(R.id.news_img2);
        images[2] = (YdNetworkImageView) findViewById(R.id.news_img3);

        View parent = (View) images[0].getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        parent.measure(layoutParams.width, layoutParams.height);

        float paddingLeft = getResources().getDimension(R.dimen.news_list_padding_left);
        float paddingRight = getResources().getDimension(R.dimen.news_list_padding_right);
        float margin = getResources().getDimension(R.dimen.multiple_img_margin);
        int screenWidth = ScreenUtil.getScreenWidth();
        // Width left after both list paddings and two image margins, scaled by 219/909. Example: a
        // 1080 px screen, 45 px paddings and a 9 px margin give (1080 − 90 − 18) × 219 / 909 = 234
        // px.
        int imageHeight = (int) ((screenWidth - paddingLeft - paddingRight - 2 * margin) * 219 / 909.0f);

        for (YdNetworkImageView imageView: images) {
            setViewHeight(imageView, imageHeight);
        }

    }

    /**
     * The view's layout params are cast to LinearLayout params, so each image must sit directly in
     * a LinearLayout.
     */
    private void setViewHeight(View view, int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    protected void bindData() {
        super.bindData();

        // Loads at most three URLs: extra URLs are ignored, and a view whose URL is empty is not
        // loaded.
        if (adData.imageUrls != null) {
            for(int j=0; j<images.length && j < adData.imageUrls.length; j++) {
                String imageUrl = adData.imageUrls[j];
                if (!TextUtils.isEmpty(imageUrl)) {
                    loadImage(images[j], imageUrl, 0);
                }
            }
        }
    }
}

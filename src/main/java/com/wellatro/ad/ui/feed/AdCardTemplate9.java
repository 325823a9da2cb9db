/*
 * Shows a full-width banner ad card sized to a 2:1 shape, with an optional ad tag. initViews sizes
 * the image once from the screen width. bindData loads the image and sets the tag only when
 * cardHelper reports the stopped state.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ScreenUtil;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class AdCardTemplate9 extends AdBaseCardView {
    private static final String LOG_TAG = AdCardTemplate9.class.getSimpleName();

    private YdNetworkImageView largeImage;
    private View adTagView;

    public AdCardTemplate9(Context context) {
        super(context);
    }

    public AdCardTemplate9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // Set before the guard, so the default tag stays disabled on every call.
        defaultTagEnabled = false;
        if (!viewsInitialized) {
            super.initViews();

            largeImage = (YdNetworkImageView) findViewById(R.id.large_image);
            // The cast expects the image's parent to be a FrameLayout. Height is half the width,
            // so a 1080 px screen gives 1080 by 540.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) largeImage.getLayoutParams();
            lp.width = ScreenUtil.getScreenWidth();
            lp.height = lp.width / 2;
            largeImage.setLayoutParams(lp);

            adTagView = findViewById(R.id.ad_tag);
        }
    }

    @Override
    protected void bindData() {
        //Only when stopped
        if (cardHelper.isStopped()) {
            // When there is no image URL, the banner view is hidden instead of showing an empty
            // frame.
            if (!TextUtils.isEmpty(adData.getImage())) {
                loadImage(largeImage, adData.getImage(), 7);
            } else {
                largeImage.setVisibility(View.GONE);
            }

            if (adTagView != null) {
                adTagView.setVisibility(adData.noFlag ? View.GONE : View.VISIBLE);
            }
        }
    }
}

/*
 * App ad card like its parent, plus a large image taken from the ad's second image url.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class AdCardTemplate10 extends AdAppTemplate5 {

    private static final String TAG = AdCardTemplate10.class.getSimpleName();

    private YdNetworkImageView largeImage;

    public AdCardTemplate10(Context context) {
        super(context);
    }

    public AdCardTemplate10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate10(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }

        super.initViews();

        // Found after the parent's lookups, which share the same run-once flag.
        largeImage = (com.wellatro.news.image.YdNetworkImageView) findViewById(R.id.large_image);
    }

    @Override
    protected void bindData() {
        super.bindData();
        // Only the second url is used: for {"icon", "banner"}, "banner" loads into largeImage.
        // With fewer than two urls the view is left as it was, and an empty second url hides it.
        if (adData.imageUrls != null && adData.imageUrls.length > 1) {
            String image = adData.imageUrls[1];
            if (TextUtils.isEmpty(image)) {
                largeImage.setVisibility(View.GONE);
            } else {
                loadImage(largeImage, image, 0);
            }
        }
    }
}

/*
 * Large-image ad card that also shows how many pictures the ad has and opens them in a gallery.
 * setItemData binds through the base class, then sets the count label and replaces the whole
 * card's click listener. loadImage sets the cover ratio for the template before loading.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.ad.ui.content.ad_picture_gallery.AdPictureGalleryActivity;

import unnamed.AdActionHelper;
import unnamed.CardItem;
import unnamed.PlaybackController;

public class AdCardTemplate43 extends AdCardTemplate3 {

    private TextView pictureNumber;

    public AdCardTemplate43(Context context) {
        super(context);
    }

    public AdCardTemplate43(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate43(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        super.initViews();
        pictureNumber = (TextView) findViewById(R.id.picture_number);
    }

    @Override
    public void setItemData(PlaybackController controller, int position, CardItem card, boolean isInEditMode, boolean showCopyrightMark) {
        super.setItemData(controller, position, card, isInEditMode, showCopyrightMark);
        // pictures is read without a null check, so it must be non-null once adData is set. With
        // no pictures the count is hidden, but it is never shown again on rebind.
        if (adData != null && adData.imageUrls.length > 0) {
            // The label is the URL count followed by a fixed suffix, so 5 URLs give "5图".
            pictureNumber.setText(String.valueOf(adData.imageUrls.length)
                    + "图");
        } else {
            pictureNumber.setVisibility(GONE);
        }

        // A new listener replaces the previous one on each bind. A click reports the ad click with
        // no page-view id and opens the gallery for this ad.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                AdActionHelper.reportClick(adData, true, null);
                AdPictureGalleryActivity.launchActivity(getContext(), adData);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void loadImage() {
        // Template 45 gets ratio 1 and every other template gets 0.5, set before the cover loads.
        if (adData.getTemplate() == 45) {
            largeRatioImage.setLengthWidthRatio(1);
        } else {
            largeRatioImage.setLengthWidthRatio(0.5f);
        }
        loadImage(largeRatioImage, adData.getImage(), 7);
    }
}

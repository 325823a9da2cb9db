/*
 * Three-image ad card that also shows its picture count and opens the pictures in a gallery.
 * setItemData binds through the base class, then sets the count label and replaces the whole
 * card's click listener.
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

public class AdCardTemplate44 extends AdCardTemplate4x {
    private TextView pictureNumber;

    public AdCardTemplate44(Context context) {
        super(context);
    }

    public AdCardTemplate44(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate44(Context context, AttributeSet attrs, int defStyle) {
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
        // The label reads the URL count plus a fixed suffix, so 3 URLs give "3图". imageUrls is
        // read without a null check, so it must be set whenever adData is.
        if (adData != null && adData.imageUrls.length > 0) {
            pictureNumber.setText(String.valueOf(adData.imageUrls.length)
                    + "图");
        } else {
            pictureNumber.setVisibility(GONE);
        }

        // Each bind replaces the whole card's listener. A click reports the ad click with no
        // page-view id and opens the gallery for this ad.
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
}

/*
 * Renders a gallery card with one large cover image loaded from newsItem.imageUrl rather than the
 * imageUrls list. It follows the base class's order: bindViews finds the image and resizes the
 * title, updatePictures decides whether the image and count label appear, and setBottomPanelData
 * shows the photos tag. onClick adds a click report after the base class's handling of the tap.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;

import unnamed.DisplayUtil;
import unnamed.ActionReporter;

/**
 * Gallery card shown outside the gallery channel, with one large cover image from newsItem.imageUrl.
 */
@NBSInstrumented
public class PictureGalleryOutsideChannelBigPictureCardView extends PictureGalleryBaseCardView {

    /**
     * Goes through the two-argument constructor so inflation is not duplicated.
     */
    public PictureGalleryOutsideChannelBigPictureCardView(Context context) {
        this(context, null);
    }

    public PictureGalleryOutsideChannelBigPictureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGalleryOutsideChannelBigPictureCardView(Context context, AttributeSet attrs,
                                                          int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_picturegallery_outsidechannel_bigimage, this);
    }

    @Override
    public void bindViews() {
        // The title gets a font-scaled size of 17 in the same way as the four-picture card.
        pictureView = (YdRatioImageView) findViewById(R.id.news_image);
        TextView title = (TextView) findViewById(R.id.news_title);
        title.setTextSize(DisplayUtil.adjustForFontScale(17.0f));
    }

    @Override
    public void updatePictures() {
        // An empty or null imageUrl, or downloads turned off, hides both the cover and the count
        // label. A card without a cover never shows a lone count.
        if (!TextUtils.isEmpty(newsItem.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            pictureView.setVisibility(View.VISIBLE);
            // The cover asks for 1000 by 500, a wider request than the 300 by 200 used for each
            // image in the multi-image cards.
            pictureView.setCustomizedImageSize(1000, 500);
            pictureView.setImageUrl(newsItem.imageUrl, 5, false);
            pictureCountView.setVisibility(View.VISIBLE);
        } else {
            pictureView.setVisibility(View.GONE);
            pictureCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomPanelData() {
        super.setBottomPanelData();
        // Nothing changes when the bottom panel is hidden. Otherwise the tag shows the photos
        // drawable and the ad tag is removed, and each view is null-checked first.
        if (!bottomHidden) {
            if (tagIcon != null) {
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.setImageResource(R.drawable.list_tag_photos);
            }
            if (adTag != null) {
                adTag.setVisibility(View.GONE);
            }
        }
    }

    private YdRatioImageView pictureView;

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The base class opens the gallery page for a body tap. The report afterwards is sent
        // whichever view was tapped.
        super.onClick(v);
        ActionReporter request = new ActionReporter(null);
        request.setClickInfo(newsItem.docId, newsItem.category, newsItem.impId, newsItem.extraInfo);
        request.send();
        NBSEventTraceEngine.onClickEventExit();
    }
}

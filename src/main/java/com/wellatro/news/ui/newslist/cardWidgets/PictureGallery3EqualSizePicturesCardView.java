/*
 * Renders a picture-gallery card as a row of three images taken from the first three entries of
 * newsItem.imageUrls. The constructors inflate card_news_item_imgline into this view. The base
 * class's initViews then calls bindViews to look up the three image views, and its refreshContent
 * calls updatePictures after it sets the picture-count label. setBottomPanelData puts the photos
 * tag on the bottom panel. onClick lets the base class handle the tap first and then sends a click
 * report for the bound item.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;

import unnamed.ActionReporter;

@NBSInstrumented
public class PictureGallery3EqualSizePicturesCardView extends PictureGalleryBaseCardView {

    /**
     * Delegates to the two-argument constructor, so the layout is inflated once on this path too.
     */
    public PictureGallery3EqualSizePicturesCardView(final Context context) {
        this(context, null);
    }

    public PictureGallery3EqualSizePicturesCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGallery3EqualSizePicturesCardView(final Context context, final AttributeSet attrs,
                                                    final int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Inflating with this card as the parent is what makes the ids used in bindViews resolvable
     * through findViewById on the card.
     */
    private void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_news_item_imgline, this);
    }

    @Override
    public void bindViews() {
        pictureView1 = (YdRatioImageView) findViewById(R.id.news_img1);
        pictureView2 = (YdRatioImageView) findViewById(R.id.news_img2);
        pictureView3 = (YdRatioImageView) findViewById(R.id.news_img3);
    }

    @Override
    public void updatePictures() {
        // Every image needs its own URL, so a list of two or fewer entries hides the whole row and
        // the count label together. The same happens when image downloads are off, which overrides
        // the label visibility refreshContent set just before this call.
        if (newsItem.imageUrls != null && newsItem.imageUrls.size() >= 3 &&
                HipuApplication.getInstance().shouldDownloadImage()) {
            pictureView1.setVisibility(View.VISIBLE);
            // Each image asks for a 300 by 200 size before its URL is set. Indexes 0 to 2 exist
            // because the size check above passed.
            pictureView1.setCustomizedImageSize(300, 200);
            pictureView1.setImageUrl(newsItem.imageUrls.get(0), 5, false);

            pictureView2.setVisibility(View.VISIBLE);
            pictureView2.setCustomizedImageSize(300, 200);
            pictureView2.setImageUrl(newsItem.imageUrls.get(1), 5, false);

            pictureView3.setVisibility(View.VISIBLE);
            pictureView3.setCustomizedImageSize(300, 200);
            pictureView3.setImageUrl(newsItem.imageUrls.get(2), 5, false);

            pictureCountView.setVisibility(View.VISIBLE);
        } else {
            pictureView1.setVisibility(View.GONE);
            pictureView2.setVisibility(View.GONE);
            pictureView3.setVisibility(View.GONE);
            pictureCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomPanelData() {
        super.setBottomPanelData();
        // When the bottom panel is hidden, the tag icon and ad tag are left untouched. Otherwise
        // the photos drawable replaces the icon the base class chose, and the ad tag is hidden.
        // Each view is null-checked before use.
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

    private YdRatioImageView pictureView1;
    private YdRatioImageView pictureView2;
    private YdRatioImageView pictureView3;

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The base onClick opens the gallery page when the card body was tapped and defers to the
        // parent card for other views. The click report below is sent for every tapped view, using
        // the bound item's docId, category, impId and extraInfo.
        super.onClick(v);
        ActionReporter request = new ActionReporter(null);
        request.setClickInfo(newsItem.docId, newsItem.category, newsItem.impId, newsItem.extraInfo);
        request.send();
        NBSEventTraceEngine.onClickEventExit();
    }

}

/*
 * A gallery card with two pictures side by side, built on PictureGalleryBaseCardView, which
 * supplies newsItem and pictureCountView. bindViews finds both image views and sets the title
 * size. updatePictures shows both pictures with the picture count when there are at least two URLs
 * and image download is allowed, and hides all three otherwise. onClick adds a click report after
 * the base handling.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;

import unnamed.ActionReporter;
import unnamed.FontScaleUtil;

/**
 * 图集卡片，二图
 */
@NBSInstrumented
public class PictureGallery2PicturesCardView extends PictureGalleryBaseCardView {

    private YdRatioImageView imageOne;
    private YdRatioImageView imageTwo;

    public PictureGallery2PicturesCardView(Context context) {
        this(context, null);
    }

    public PictureGallery2PicturesCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGallery2PicturesCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.card_picturegallery_two_pictures, this);
    }

    @Override
    public void bindViews() {
        imageOne = (YdRatioImageView) findViewById(R.id.image_one);
        imageTwo = (YdRatioImageView) findViewById(R.id.image_two);

        ((TextView) findViewById(R.id.news_title)).setTextSize(FontScaleUtil.adjustForFontScale(17));
    }

    @Override
    public void updatePictures() {
        // Only the first two URLs are used, so a list of three or more still shows two pictures.
        if (newsItem.imageUrls != null && newsItem.imageUrls.size() >= 2 && HipuApplication.getInstance().shouldDownloadImage()) {
            imageOne.setVisibility(View.VISIBLE);
            // Both pictures request 600x900, a portrait 2:3 shape, unlike the landscape sizes in
            // the other gallery cards.
            imageOne.setCustomizedImageSize(600, 900);
            imageOne.setImageUrl(newsItem.imageUrls.get(0), 5, false);

            imageTwo.setVisibility(View.VISIBLE);
            imageTwo.setCustomizedImageSize(600, 900);
            imageTwo.setImageUrl(newsItem.imageUrls.get(1), 5, false);

            pictureCountView.setVisibility(View.VISIBLE);
        } else {
            imageOne.setVisibility(View.GONE);
            imageTwo.setVisibility(View.GONE);
            pictureCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handling runs before the click report is dispatched.
        super.onClick(v);
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setClickInfo(newsItem.docId, newsItem.ctype, newsItem.impId, String.valueOf(newsItem.displayType));
        actionReporter.dispatch();
    }

}

/*
 * A gallery card with one picture. It differs from the three-image variants in needing only a
 * non-empty image field instead of a URL list. bindViews finds the image view and sets the title
 * size. updatePictures shows or hides the picture together with the picture count. onClick adds a
 * click report after the base handling.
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

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;

import unnamed.ActionReporter;
import unnamed.FontScaleUtil;

/**
 * Gallery card with a single picture, taken from newsItem.image rather than imageUrls.
 */
@NBSInstrumented
/**
 * 图集卡片，一张图
 */
public class PictureGallery1PictureCardView extends PictureGalleryBaseCardView {

    private YdRatioImageView imageOne;

    public PictureGallery1PictureCardView(Context context) {
        this(context, null);
    }

    public PictureGallery1PictureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGallery1PictureCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.card_picturegallery_one_picture, this);
    }

    @Override
    public void bindViews() {
        imageOne = (YdRatioImageView) findViewById(R.id.news_image);

        ((TextView) findViewById(R.id.news_title)).setTextSize(FontScaleUtil.adjustForFontScale(17));
    }

    @Override
    public void updatePictures() {
        // An empty image field or image download turned off hides both the picture and the count.
        if (!TextUtils.isEmpty(newsItem.image) && HipuApplication.getInstance().shouldDownloadImage()) {
            imageOne.setVisibility(View.VISIBLE);
            // The single picture requests 900x600, the same size as the large picture in the
            // three-image layouts.
            imageOne.setCustomizedImageSize(900, 600);
            imageOne.setImageUrl(newsItem.image, 5, false);
            pictureCountView.setVisibility(View.VISIBLE);
        } else {
            imageOne.setVisibility(View.GONE);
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

/*
 * A gallery card with one large picture above two small ones, built on PictureGalleryBaseCardView,
 * which supplies newsItem and pictureCountView. bindViews finds the three image views and sets the
 * title size. updatePictures either shows all three pictures and the picture count or hides all of
 * them. onClick runs the base handling and then dispatches a click report for the item.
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

@NBSInstrumented
/**
 * 图集卡片，一图在上，二图在下
 */
public class PictureGallery1Above2BottomPicturesCardView extends PictureGalleryBaseCardView {

    private YdRatioImageView imageOne;
    private YdRatioImageView imageTwo;
    private YdRatioImageView imageThree;

    public PictureGallery1Above2BottomPicturesCardView(Context context) {
        this(context, null);
    }

    public PictureGallery1Above2BottomPicturesCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGallery1Above2BottomPicturesCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.card_picturegallery_1_above_2_bottom_pictures, this);
    }

    @Override
    public void bindViews() {
        imageOne = (YdRatioImageView) findViewById(R.id.img_one);
        imageTwo = (YdRatioImageView) findViewById(R.id.img_two);
        imageThree = (YdRatioImageView) findViewById(R.id.img_three);

        ((TextView) findViewById(R.id.news_title)).setTextSize(FontScaleUtil.adjustForFontScale(17));
    }

    @Override
    public void updatePictures() {
        // All three pictures need at least three URLs and image download turned on; with fewer
        // URLs the whole picture area and the count are hidden instead of being shown partly.
        if (newsItem.imageUrls != null && newsItem.imageUrls.size() >= 3 && HipuApplication.getInstance().shouldDownloadImage()) {
            imageOne.setVisibility(View.VISIBLE);
            // The top picture requests 900x600 and the two below request 300x200, so all three
            // share a 3:2 shape.
            imageOne.setCustomizedImageSize(900, 600);
            imageOne.setImageUrl(newsItem.imageUrls.get(0), 5, false);

            imageTwo.setVisibility(View.VISIBLE);
            imageTwo.setCustomizedImageSize(300, 200);
            imageTwo.setImageUrl(newsItem.imageUrls.get(1), 5, false);

            imageThree.setVisibility(View.VISIBLE);
            imageThree.setCustomizedImageSize(300, 200);
            imageThree.setImageUrl(newsItem.imageUrls.get(2), 5, false);

            pictureCountView.setVisibility(View.VISIBLE);
        } else {
            imageOne.setVisibility(View.GONE);
            imageTwo.setVisibility(View.GONE);
            imageThree.setVisibility(View.GONE);
            pictureCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first; the click report is sent for every tap that reaches this
        // method.
        super.onClick(v);
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setClickInfo(newsItem.docId, newsItem.ctype, newsItem.impId, String.valueOf(newsItem.displayType));
        actionReporter.dispatch();
    }
}

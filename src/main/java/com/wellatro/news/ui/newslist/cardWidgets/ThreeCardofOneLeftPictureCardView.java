/*
 * Extends the shared news card with three pictures, filled from the item's image URLs. initViews
 * and refreshContent run the base versions first and then handle this card's images. onClick lets
 * the base handle the tap, then sends a click report for the item.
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
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ActionReporter;

@NBSInstrumented
public class ThreeCardofOneLeftPictureCardView extends NewsBaseCardView {

    /**
     * The three images are shown only when the item has at least three image URLs and image
     * downloads are allowed; otherwise all three are hidden together.
     */
    private YdNetworkImageView firstImage;
    private YdNetworkImageView secondImage;
    private YdNetworkImageView thirdImage;

    public ThreeCardofOneLeftPictureCardView(Context context) {
        this(context, null);
    }

    public ThreeCardofOneLeftPictureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ThreeCardofOneLeftPictureCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_three_pictures_of_left_one_big_picture, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        firstImage = (YdNetworkImageView) findViewById(R.id.news_first_image);
        secondImage = (YdNetworkImageView) findViewById(R.id.news_second_image);
        thirdImage = (YdNetworkImageView) findViewById(R.id.news_third_image);
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
        // Needs three or more URLs. With exactly two, for example, no image is shown at all rather
        // than two of the three, and URLs beyond the third are ignored.
        if (newsItem.imageUrls == null || newsItem.imageUrls.size() < 3 || !HipuApplication.getInstance().shouldDownloadImage()) {
            firstImage.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            thirdImage.setVisibility(View.GONE);
        } else {
            firstImage.setVisibility(View.VISIBLE);
            // The first image is loaded with a different type argument from the other two.
            loadImage(firstImage, newsItem.imageUrls.get(0), 9, false);
            secondImage.setVisibility(View.VISIBLE);
            loadImage(secondImage, newsItem.imageUrls.get(1), 3, false);
            thirdImage.setVisibility(View.VISIBLE);
            loadImage(thirdImage, newsItem.imageUrls.get(2), 3, false);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The base click handling runs before the report. The report is sent only when an item is
        // bound, and it carries the item's id, cType, impId and reportMeta.
        super.onClick(view);
        if (newsItem != null) {
            ActionReporter actionReporter = new ActionReporter(null);
            actionReporter.setClickInfo(newsItem.id, newsItem.cType, newsItem.impId, newsItem.reportMeta);
            actionReporter.dispatch();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}

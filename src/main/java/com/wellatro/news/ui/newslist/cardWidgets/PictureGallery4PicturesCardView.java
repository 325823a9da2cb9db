/*
 * Renders a picture-gallery card with four images taken from the first four entries of
 * newsItem.imageUrls, in the card_picturegallery_four_pictures layout. It plugs into
 * PictureGalleryBaseCardView the same way as its siblings. bindViews runs from the base initViews
 * and also rescales the title font, and updatePictures runs at the end of the base refreshContent.
 * onClick forwards to the base class, which may open the gallery page, and then sends a click
 * report for the bound item.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

@NBSInstrumented
public class PictureGallery4PicturesCardView extends PictureGalleryBaseCardView {

    /**
     * Chains to the two-argument constructor, which does the inflation.
     */
    public PictureGallery4PicturesCardView(Context context) {
        this(context, null);
    }

    public PictureGallery4PicturesCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGallery4PicturesCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * The inflated children become part of this card, so bindViews can find them by id.
     */
    private void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_picturegallery_four_pictures, this);
    }

    @Override
    public void bindViews() {
        pictureView1 = (YdRatioImageView) findViewById(R.id.img_one);
        pictureView2 = (YdRatioImageView) findViewById(R.id.img_two);
        pictureView3 = (YdRatioImageView) findViewById(R.id.img_three);
        pictureView4 = (YdRatioImageView) findViewById(R.id.img_four);

        TextView title = (TextView) findViewById(R.id.news_title);
        // The title size starts from 17 and is passed through DisplayUtil.adjustForFontScale
        // before it is applied, so this card sets its own title size instead of keeping the one
        // from the layout.
        title.setTextSize(DisplayUtil.adjustForFontScale(17.0f));
    }

    @Override
    public void updatePictures() {
        // With only three URLs (or none, or downloads off), all four images and the count label go
        // GONE. A partial grid is never shown, and this also overrides the label visibility chosen
        // in refreshContent.
        if (newsItem.imageUrls != null && newsItem.imageUrls.size() >= 4 && HipuApplication.getInstance().shouldDownloadImage()) {
            pictureView1.setVisibility(View.VISIBLE);
            pictureView1.setCustomizedImageSize(300, 200);
            pictureView1.setImageUrl(newsItem.imageUrls.get(0), 5, false);

            pictureView2.setVisibility(View.VISIBLE);
            pictureView2.setCustomizedImageSize(300, 200);
            pictureView2.setImageUrl(newsItem.imageUrls.get(1), 5, false);

            pictureView3.setVisibility(View.VISIBLE);
            pictureView3.setCustomizedImageSize(300, 200);
            pictureView3.setImageUrl(newsItem.imageUrls.get(2), 5, false);

            // The fourth slot reads index 3, which the size check of at least four guarantees
            // exists.
            pictureView4.setVisibility(View.VISIBLE);
            pictureView4.setCustomizedImageSize(300, 200);
            pictureView4.setImageUrl(newsItem.imageUrls.get(3), 5, false);

            pictureCountView.setVisibility(View.VISIBLE);
        } else {
            pictureView1.setVisibility(View.GONE);
            pictureView2.setVisibility(View.GONE);
            pictureView3.setVisibility(View.GONE);
            pictureView4.setVisibility(View.GONE);
            pictureCountView.setVisibility(View.GONE);
        }
    }

    private YdRatioImageView pictureView1;
    private YdRatioImageView pictureView2;
    private YdRatioImageView pictureView3;
    private YdRatioImageView pictureView4;

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        // Runs after super.onClick, so a tap on the card body opens the page first and is reported
        // afterwards. Taps on other views are reported as well.
        ActionReporter request = new ActionReporter(null);
        request.setClickInfo(newsItem.docId, newsItem.category, newsItem.impId, newsItem.extraInfo);
        request.send();
        NBSEventTraceEngine.onClickEventExit();
    }

}

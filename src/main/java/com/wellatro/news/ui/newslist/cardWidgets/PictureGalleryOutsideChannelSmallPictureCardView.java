/*
 * Renders a gallery card with one small thumbnail inside a frame, taken from newsItem.imageUrl.
 * Unlike the big-picture card, updatePictures uses the inherited shouldHideImage, setImageSize and
 * loadImage helpers instead of checking the URL and download setting itself. bindViews also
 * rescales the title. setBottomPanelData shows the photos tag and hides the ad and extra tags.
 * onClick reports the click after the base class handles it.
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
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.DisplayUtil;
import unnamed.ActionReporter;

@NBSInstrumented
public class PictureGalleryOutsideChannelSmallPictureCardView extends PictureGalleryBaseCardView {
    /**
     * This constructor inflates the layout. The one-argument constructor reaches it through
     * this(context, null).
     */
    public PictureGalleryOutsideChannelSmallPictureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PictureGalleryOutsideChannelSmallPictureCardView(Context context, AttributeSet attrs,
                                                            int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public PictureGalleryOutsideChannelSmallPictureCardView(Context context) {
        this(context, null);
    }

    private void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_picturegallery_outsidechannel_smallimage, this);
    }

    @Override
    public void bindViews() {
        picture = (YdNetworkImageView) findViewById(R.id.news_image);
        // The frame is kept separately from the picture so the two can be hidden and shown
        // together.
        pictureFrame = findViewById(R.id.news_image_frame);
        TextView title = (TextView) findViewById(R.id.news_title);
        title.setTextSize(DisplayUtil.adjustForFontScale(17.0f));
    }

    @Override
    protected void setBottomPanelData() {
        super.setBottomPanelData();
        // This card also hides extraTagView, which the other gallery cards leave untouched. Each
        // view is null-checked before its visibility changes.
        if (!bottomHidden) {
            if (tagIcon != null) {
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.setImageResource(R.drawable.list_tag_photos);
            }
            if (adTag != null) {
                adTag.setVisibility(View.GONE);
            }
            if (extraTagView != null) {
                extraTagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updatePictures() {
        // When shouldHideImage is true, the picture, its frame and the count label all go GONE.
        // Otherwise the size is applied before the frame and picture are made visible and the URL
        // is loaded.
        if (shouldHideImage()) {
            picture.setVisibility(View.GONE);
            pictureCountView.setVisibility(View.GONE);
            pictureFrame.setVisibility(View.GONE);
        } else {
            setImageSize(picture);
            pictureFrame.setVisibility(View.VISIBLE);
            picture.setVisibility(View.VISIBLE);
            loadImage(picture, newsItem.imageUrl, 3, false);
            pictureCountView.setVisibility(View.VISIBLE);
        }
    }


    private YdNetworkImageView picture;
    /**
     * Package-private, unlike the picture field, and filled only by bindViews.
     */
    View pictureFrame = null;

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The body tap opens the page through the base class first, and the click report follows
        // for every tapped view.
        super.onClick(v);
        ActionReporter request = new ActionReporter(null);
        request.setClickInfo(newsItem.docId, newsItem.category, newsItem.impId, newsItem.extraInfo);
        request.send();
        NBSEventTraceEngine.onClickEventExit();
    }
}

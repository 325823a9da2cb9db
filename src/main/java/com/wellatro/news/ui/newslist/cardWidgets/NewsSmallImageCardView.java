/*
 * News card with a small image alongside the base card content. The constructors inflate its
 * layout, register the card as its click listener and set the base class's showSmallImage flag.
 * initViews looks up the image, video tag and frame, fills in a fallback image URL when the item
 * has none, and then either hides the frame or sizes the image and loads it. Clicks go to the base
 * handler inside the tracing enter and exit calls.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class NewsSmallImageCardView extends NewsBaseCardView {

    private YdNetworkImageView newsImage = null;
    ImageView videoTag = null;
    View imageFrame = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewsSmallImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public NewsSmallImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public NewsSmallImageCardView(Context context) {
        this(context, null);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_news_item, this);
        setOnClickListener(this);
        // showSmallImage is a base-class field, and this class only sets it, after inflating the
        // layout.
        showSmallImage = true;
    }

    /**
     * Nothing to release for this card.
     */
    protected void release() {
    }

    @Override
    protected void initViews() {
        super.initViews();
        newsImage = (YdNetworkImageView) findViewById(R.id.news_image);
        videoTag = (ImageView) findViewById(R.id.video_tag);
        imageFrame = findViewById(R.id.news_image_frame);
        // fall back to the alternative image when no image url is set
        if (TextUtils.isEmpty(newsItem.imageUrl) && !TextUtils.isEmpty(newsItem.fallbackImageUrl)) {
            // This writes into the item itself, so the fallback URL stays for any later binding of
            // the same item.
            newsItem.imageUrl = newsItem.fallbackImageUrl;
        }
        // shouldHideImage and setImageSize belong to the base card. Hiding the frame rather than
        // only the image removes the whole frame from the layout.
        if (shouldHideImage()) {
            imageFrame.setVisibility(View.GONE);
        } else {
            setImageSize(newsImage);
            imageFrame.setVisibility(View.VISIBLE);
            loadImage(newsImage, newsItem.imageUrl, 3, false);
        }
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }
}

/*
 * Shows a news card with three images of equal size on top of the base card. The constructor
 * inflates the layout and makes the whole card its own click listener. The initViews override
 * shows and loads all three images only when images are enabled and at least three URLs exist, and
 * hides all three otherwise. Clicks pass to the base handler between the trace calls.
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

@NBSInstrumented
public class News3EqualSizeImageCardView extends NewsBaseCardView {


    private static final String TAG = News3EqualSizeImageCardView.class.getSimpleName();
    private YdNetworkImageView image1;
    private YdNetworkImageView image2;
    private YdNetworkImageView image3;

    public News3EqualSizeImageCardView(Context context) {
        this(context, null);
    }

    public News3EqualSizeImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image1 = null;
        image2 = null;
        image3 = null;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public News3EqualSizeImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        image1 = null;
        image2 = null;
        image3 = null;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_news_item_three_equal_size_image, this);
        // The whole card area is registered for clicks, and the onClick override forwards them to
        // the base.
        setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        image1 = (YdNetworkImageView) findViewById(R.id.news_image_1);
        image2 = (YdNetworkImageView) findViewById(R.id.news_image_2);
        image3 = (YdNetworkImageView) findViewById(R.id.news_image_3);
        // All three images show or none do; for example, two URLs hide every image, while four
        // URLs show the first three. The image setting is checked last, after the URL count.
        if(newsItem.imageUrls == null || newsItem.imageUrls.size() < 3 || !HipuApplication.getInstance().shouldDownloadImage())
        {
            image1.setVisibility(GONE);
            image2.setVisibility(GONE);
            image3.setVisibility(GONE);
            return;
        }
        image1.setVisibility(VISIBLE);
        // Each image is made visible before loading and goes through the base loadImage with the
        // same arguments, 8 and false.
        loadImage(image1, newsItem.imageUrls.get(0), 8, false);
        image2.setVisibility(VISIBLE);
        loadImage(image2, newsItem.imageUrls.get(1), 8, false);
        image3.setVisibility(VISIBLE);
        loadImage(image3, newsItem.imageUrls.get(2), 8, false);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The base class handles the click itself, wrapped by the trace enter and exit calls.
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }

}

/*
 * News card with a picture on the left that falls back to a placeholder view when there is no
 * image. The constructors inflate its layout. initViews adds the image and placeholder lookups and
 * sets the title size from 17sp adjusted for font scale. refreshContent runs the base refresh
 * first and then shows either the loaded image or the placeholder, never both. Clicks pass to the
 * base handler between the tracing enter and exit calls.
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
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.FontScaleUtil;

@NBSInstrumented
public class OneLeftPictureCardView extends NewsBaseCardView {
    private YdNetworkImageView imageView;
    private View noImageView;

    public OneLeftPictureCardView(Context context) {
        this(context, null);
    }

    public OneLeftPictureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public OneLeftPictureCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_one_left_picture, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageView = (YdNetworkImageView) findViewById(R.id.news_image);
        noImageView = findViewById(R.id.no_image);
        TextView tv = (TextView)findViewById(R.id.news_title);
        // 17 is the base size in sp, and the utility adjusts it for the font scale before it is
        // applied to the title.
        float sp = FontScaleUtil.adjustForFontScale(17f);
        tv.setTextSize(sp);
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
        // The two views are toggled as a pair so exactly one of them is visible. The image needs
        // both a URL and permission to download images.
        if (!TextUtils.isEmpty(newsItem.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            imageView.setVisibility(View.VISIBLE);
            loadImage(imageView, newsItem.imageUrl, 9, false);
            noImageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            noImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }
}

/*
 * Shows a news card with one large image above the base card content. The constructors inflate the
 * big-image layout into the view and register the card as its own click listener. initViews then
 * either shows and loads the image or hides it. Clicks pass through the base card's handler,
 * wrapped in the tracing engine's enter and exit calls.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class NewsBigImageCardView extends NewsBaseCardView {

    private static final String TAG = NewsBigImageCardView.class.getSimpleName();
    /**
     * Looked up in initViews and null until that runs.
     */
    private YdNetworkImageView imageView = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewsBigImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public NewsBigImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public NewsBigImageCardView(Context context) {
        this(context, null);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_news_item_bigimage, this);
        setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageView = (YdNetworkImageView) findViewById(R.id.large_news_image);
        // newsItem must be bound before initViews runs, because its imageUrl is read without a
        // null check. The image is shown only when there is a URL and the application allows image
        // downloads. Otherwise it is set GONE so the layout drops the image area.
        if (!TextUtils.isEmpty(newsItem.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            imageView.setVisibility(View.VISIBLE);
            loadImage(imageView, newsItem.imageUrl, 1, false);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the base handler so the tracing engine records the
        // whole click.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }
}

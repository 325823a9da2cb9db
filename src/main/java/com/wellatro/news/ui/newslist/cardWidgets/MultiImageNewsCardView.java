/*
 * Shows a news card with a row of three images on top of the shared base card. The constructor
 * records night mode and inflates the layout. The initViews override hides the picture-count view
 * and then fills the image row from newsItem.imageUrls or hides it. Clicks go straight to the base
 * handler between the trace calls.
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

import unnamed.ThemeManager;

@NBSInstrumented
public class MultiImageNewsCardView extends NewsBaseCardView {

    private YdNetworkImageView image1;
    private YdNetworkImageView image2;
    private YdNetworkImageView image3;
    View imgLine;

    public MultiImageNewsCardView(Context context) {
        // Delegates with null attributes, so every path inflates through the two-argument
        // constructor.
        this(context, null);
    }

    public MultiImageNewsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MultiImageNewsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Night mode is read once, before inflation, and stored in the base class's field.
        nightMode = ThemeManager.getInstance().isNightMode();
        inflater.inflate(R.layout.card_news_item_imgline, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        image1 = (YdNetworkImageView) findViewById(R.id.news_img1);
        image2 = (YdNetworkImageView) findViewById(R.id.news_img2);
        image3 = (YdNetworkImageView) findViewById(R.id.news_img3);
        imgLine = findViewById(R.id.imgLine);
        // The picture-count view is hidden for every instance of this card.
        findViewById(R.id.picture_number).setVisibility(View.GONE);

        // The row is shown only when images are enabled and at least three URLs exist; for
        // example, two URLs hide the row, while five show just the first three.
        if (!HipuApplication.getInstance().shouldDownloadImage() || newsItem.imageUrls == null || newsItem.imageUrls.size() < 3) {
            imgLine.setVisibility(View.GONE);
            return;
        }

        imgLine.setVisibility(View.VISIBLE);
        // Each image uses the base loadImage with the same arguments, 3 and true.
        loadImage(image1, newsItem.imageUrls.get(0), 3, true);
        loadImage(image2, newsItem.imageUrls.get(1), 3, true);
        loadImage(image3, newsItem.imageUrls.get(2), 3, true);

    }

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		NBSEventTraceEngine.onClickEventExit();
	}

}

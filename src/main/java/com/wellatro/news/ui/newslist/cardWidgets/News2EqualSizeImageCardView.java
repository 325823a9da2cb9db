/*
 * Shows a news card with two images of equal size on top of the base card. The constructor
 * inflates the layout and makes the whole card its own click listener. The initViews override
 * shows and loads both images only when images are enabled and at least two URLs exist, and hides
 * both otherwise. Clicks pass to the base handler between the trace calls.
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
public class News2EqualSizeImageCardView extends NewsBaseCardView {

	private static final String TAG = News2EqualSizeImageCardView.class
			.getSimpleName();
	private YdNetworkImageView image1;
	private YdNetworkImageView image2;

	public News2EqualSizeImageCardView(Context context) {
		this(context, null);
	}

	public News2EqualSizeImageCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image1 = null;
		image2 = null;
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public News2EqualSizeImageCardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		image1 = null;
		image2 = null;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater

		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.card_news_item_two_equal_size_image, this);
		// The whole card area is registered for clicks, and the onClick override forwards them to
		// the base.
		setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		image1 = (YdNetworkImageView) findViewById(R.id.news_image_1);
		image2 = (YdNetworkImageView) findViewById(R.id.news_image_2);

		// Either both images show or neither does; for example, a single URL hides both, and three
		// URLs show the first two.
		if (newsItem.imageUrls == null
				|| newsItem.imageUrls.size() < 2
				|| !HipuApplication.getInstance().shouldDownloadImage()) {
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			return;
		}
		image1.setVisibility(View.VISIBLE);
		// Both images go through the base loadImage with the same arguments, 8 and false.
		loadImage(image1, newsItem.imageUrls.get(0), 8, false);
		image2.setVisibility(View.VISIBLE);
		loadImage(image2, newsItem.imageUrls.get(1), 8, false);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		NBSEventTraceEngine.onClickEventExit();
	}
}

/*
 * Recommendation card showing a single channel image, with its shadow and title hidden, and an
 * append button styled as a link to the homepage.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ChannelInfo2;

public class AppRecommendOneImageCardView extends AppRecommendBaseCardView{

	YdNetworkImageView cardImage = null;
	TextView titleText = null;
	View shadowView = null;

	protected Button appendButton = null;

	public AppRecommendOneImageCardView(Context context) {
		super(context);
	}

	public AppRecommendOneImageCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppRecommendOneImageCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void inflateLayout() {
		inflater.inflate(R.layout.card_app_recommend_one_image, this);
	}

	@Override
	public void bindSubViews() {
		// All child lookups, including the append button and its listener, happen only when the
		// img1 container exists.
		View imageView = findViewById(R.id.img1);
		if (imageView != null) {
			cardImage = (YdNetworkImageView) imageView.findViewById(R.id.image);
			titleText = (TextView) imageView.findViewById(R.id.txtTitle);
			shadowView = imageView.findViewById(R.id.image_shadow);
			appendButton = (Button) findViewById(R.id.btn_append);
			appendButton.setOnClickListener(this);
		}

	}

	@Override
	public void updateActionButton() {
		appendButton.setText(activity.getString(R.string.app_recommend_goto_homepage));
		appendButton.setTextColor(getResources().getColor(R.color.text_black));
		appendButton.setBackgroundResource(R.drawable.grey_bt);
	}

	@Override
	public void bindCardContent() {
		// Only the first channel is used; the shadow and title are hidden on every bind, so only
		// the image shows.
		shadowView.setVisibility(View.GONE);
		ChannelInfo2 info = appInfo.channels.get(0);
		if (info != null) {
			if (cardImage != null) {
				cardImage.setImageUrl(info.image, 1, false);
			}
			if (titleText != null) {
				titleText.setVisibility(View.GONE);
			}
		}
	}
}

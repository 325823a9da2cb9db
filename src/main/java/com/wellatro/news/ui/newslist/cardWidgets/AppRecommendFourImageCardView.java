/*
 * Recommendation card showing four channel tiles, each with an image and title, plus an append
 * button. Tiles are found by index during bindSubViews and filled from the first four channels
 * during bindCardContent. The button always shows the go-to-homepage style.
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

public class AppRecommendFourImageCardView extends AppRecommendBaseCardView{

	/**
	 * Slot i holds the views of tile img(i+1); an entry stays null if that tile is missing from
	 * the layout.
	 */
	YdNetworkImageView [] imageViews = new YdNetworkImageView[4];
	TextView [] titleViews = new TextView[4];
	protected Button appendButton = null;
	
	public AppRecommendFourImageCardView(Context context) {
		super(context);
	}

	public AppRecommendFourImageCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppRecommendFourImageCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void inflateLayout() {
		inflater.inflate(R.layout.card_app_recommend_four_image, this);
	}

	@Override
	public void bindSubViews() {
		bindImageItem(findViewById(R.id.img1), 0);
		bindImageItem(findViewById(R.id.img2), 1);
		bindImageItem(findViewById(R.id.img3), 2);
		bindImageItem(findViewById(R.id.img4), 3);
		appendButton = (Button) findViewById(R.id.btn_append);
		appendButton.setOnClickListener(this);
	}

	/**
	 * A missing tile container leaves both slots null, and bindCardContent then skips them.
	 */
	private void bindImageItem(View view, int index) {
		if (view != null) {
			imageViews[index] = (YdNetworkImageView) view.findViewById(R.id.image);
			titleViews[index] = (TextView) view.findViewById(R.id.txtTitle);
		}
	}

	@Override
	public void bindCardContent() {
		ChannelInfo2 info = null;
		// Reads exactly indexes 0 to 3, so channels must hold at least four entries; null entries
		// leave their tile unchanged.
		for (int i = 0; i < 4; i++) {
			info = appInfo.channels.get(i);
			if (info != null) {
				if (imageViews[i] != null) {
					imageViews[i].setImageUrl(info.image, 4, false);
				}
				if (titleViews[i] != null) {
					titleViews[i].setText(info.title);
				}
			}
		}
	}

	/**
	 * Runs on every bind, so the button shows the go-to-homepage text, black text and grey
	 * background in every state.
	 */
	@Override
	public void updateActionButton() {
		appendButton.setText(activity.getString(R.string.app_recommend_goto_homepage));
		appendButton.setTextColor(getResources().getColor(R.color.text_black));
		appendButton.setBackgroundResource(R.drawable.grey_bt);
	}
}

/*
 * Function card with a small image: it inflates card_function_smallimage and shows the item's
 * actionName as instructions text. It toggles a middle divider from the card's hidden flag and
 * always displays and reloads the image. Sizing and binding run through the base class hooks.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

public class FunctionSmallCardView extends FunctionBaseCardView implements View.OnClickListener {

	private TextView instructionsView = null;


	public FunctionSmallCardView(Context context) {
		this(context, null);
	}

	public FunctionSmallCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FunctionSmallCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		{
			@SuppressWarnings("unused")
			View view = inflater.inflate(R.layout.card_function_smallimage, this);
		}
	}


	@Override
	public void initExtraViews() {
		instructionsView  = (TextView) findViewById(R.id.instructions);
		// Resizes again after the base call that ran before this hook; both calls set the same
		// width and height.
		resizeImage(imageView);
		middleDivider = findViewById(R.id.middleDivider);
	}

	@Override
	public void bindExtraData() {
		if (middleDivider != null) {
			// INVISIBLE rather than GONE keeps the divider's space, so the layout does not shift.
			if (cardData.hidden) {
				middleDivider.setVisibility(View.INVISIBLE);
			} else {
				middleDivider.setVisibility(View.VISIBLE);
			}
		}

		if(TextUtils.isEmpty(item.actionName)){
			instructionsView.setVisibility(GONE);
		}
		else{
			instructionsView.setVisibility(VISIBLE);
			instructionsView.setText(item.actionName);
		}

		// Runs after the base loadImage, so the image is shown and loaded even when downloads are
		// disabled or the base hid it.
		imageView.setVisibility(View.VISIBLE);
		if (item.image.startsWith("http:")) {
			imageView.setImageUrl(item.image, 1, true);
		} else {
			imageView.setImageUrl(item.image, 1, false);
		}
	}

	/**
	 * Casts to LinearLayout.LayoutParams, so the image must sit directly inside a LinearLayout. A
	 * null view is skipped.
	 */
	@Override
	protected void resizeImage(final YdNetworkImageView imageView) {
		if (imageView != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.width = imageWidth;
			params.height = imageHeight;
			imageView.setLayoutParams(params);
		}
	}
}

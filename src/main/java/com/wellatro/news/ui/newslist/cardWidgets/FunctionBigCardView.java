/*
 * Function card with a large image: it inflates card_function_bigimage into itself at construction
 * and adds an action button whose label is the item's actionName. Lookup and data binding run
 * through the base class hooks.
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

import com.wellatro.news.R;

public class FunctionBigCardView extends FunctionBaseCardView implements View.OnClickListener {

	private TextView actionButton = null;

	public FunctionBigCardView(Context context) {
		this(context, null);
	}

	public FunctionBigCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FunctionBigCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}
	
	private void inflateLayout(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		{
			@SuppressWarnings("unused")
			View view = inflater.inflate(R.layout.card_function_bigimage, this);
		}
	}

	@Override
	public void initExtraViews() {
		// Called once from the base initWidgets, after the image and title lookups.
		actionButton  = (TextView) findViewById(R.id.actionBtn);
	}

	@Override
	public void bindExtraData() {
		// The button is hidden when actionName is empty and shown again otherwise on rebind.
		if(TextUtils.isEmpty(item.actionName)){
			actionButton.setVisibility(GONE);
		}
		else{
			actionButton.setVisibility(VISIBLE);
			actionButton.setText(item.actionName);
		}
	}


}

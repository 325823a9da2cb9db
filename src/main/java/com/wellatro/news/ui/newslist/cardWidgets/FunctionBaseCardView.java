/*
 * Base class for function cards driven by an ActionItem wrapped in a CardItem. setItemData accepts
 * only such items, binds the image and title views once, fills them and then maps the action
 * string to a card type. Subclasses inflate their own layout and supply the extra views and data
 * through initExtraViews and bindExtraData. initWidgets calls the resizeImage hook before
 * initExtraViews. A tap reports the item and then goes to the explore list, group creation or a
 * browser page according to the action.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.navibar.GroupCreateActivity;
import com.wellatro.news.ui.search.CategoryChannelListActivity;

import unnamed.ActionItem;
import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.ReportTracker;
import unnamed.ThemeManager;

@NBSInstrumented
public abstract class FunctionBaseCardView extends NewsBaseCardView {

	/**
	 * Set when initWidgets has run, making later calls no-ops.
	 */
	public boolean bound = false;
	/**
	 * The CardItem wrapping the current ActionItem; subclasses read per-card flags from it.
	 */
	protected CardItem cardData = null;
	protected ActionItem item = null;
	protected TextView titleView = null;
	protected YdNetworkImageView imageView = null;

	/**
	 * Action codes: 21 for explore (the default), 22 for group, 23 for browser. The code is set
	 * after display, and an empty or unrecognised action keeps the previous value.
	 */
	public int cardType = 21;//21 default function


	public FunctionBaseCardView(Context context) {
		this(context, null);
	}

	public FunctionBaseCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FunctionBaseCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setItemData(CardItem data) {
		// Items whose payload is not an ActionItem are ignored, and the card keeps its old
		// content.
		if (data.data instanceof ActionItem) {
			cardData = data;
			item = (ActionItem) data.data;
			initWidgets();
			showItemData();
			if (!TextUtils.isEmpty(item.action)) {
				if ("explore".equals(item.action)) {
					cardType = 21;
				} else if ("group".equals(item.action)) {
					cardType = 22;
				} else if ("browser".equals(item.action)) {
					cardType = 23;
				}
			}
		}
	}

	/**
	 * Order matters: the image is resized before the subclass finds its extra views, and the click
	 * listener is registered last.
	 */
	protected void initWidgets() {
		if (!bound) {
			bound = true;

			imageView = (YdNetworkImageView) findViewById(R.id.image);
			titleView = (TextView) findViewById(R.id.title);
			resizeImage(imageView);

			initExtraViews();

			setOnClickListener(this);
		}
	}

	/**
	 * Sizes the image once, right after it is found.
	 */
	protected void resizeImage(final YdNetworkImageView imageView) {
	}

	/**
	 * set subviews into this group
	 */
	public abstract void initExtraViews();

	/**
	 * An empty title hides the title view. Otherwise size, text and colour are all reapplied, so
	 * rebinding a recycled card resets them.
	 */
	protected void showItemData() {
		if (item != null) {
			boolean visited = GlobalDataCache.getInstance().hasVisited(item.docId);
			if (TextUtils.isEmpty(item.title)) {
				titleView.setVisibility(GONE);
			} else {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,  FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
				titleView.setVisibility(VISIBLE);
				titleView.setText(item.title);
				applyTextColor(titleView, visited);
			}

			loadImage();
			bindExtraData();
		}
	}

	/**
	 * binding other elements of this group
	 */
	public abstract void bindExtraData();

	protected void applyTextColor(TextView titleView, boolean visited) {
		boolean nt = ThemeManager.getInstance().isNightMode();
		if (visited) {
			if (nt == false) {
				titleView.setTextColor(getResources().getColor(R.color.content_text_readed));
			} else {
				titleView.setTextColor(getResources().getColor(R.color.content_text_readed_nt));
			}
		} else {
			if (nt == false) {
				titleView.setTextColor(getResources().getColor(R.color.content_text));
			} else {
				titleView.setTextColor(getResources().getColor(R.color.content_text_nt));
			}
		}
	}

	/**
	 * The image is hidden when downloads are disabled or the URL is empty. An "http:" prefix
	 * passes true as the third argument, while anything else passes false.
	 */
	private void loadImage() {
		HipuApplication.getInstance();
		if (!HipuApplication.shouldDownloadImage()) {
			imageView.setVisibility(GONE);
		} else if (!TextUtils.isEmpty(item.image)) {
			imageView.setVisibility(VISIBLE);
			if (item.image.startsWith("http:")) {
				imageView.setImageUrl(item.image, 1, true);
			} else {
				imageView.setImageUrl(item.image, 1, false);
			}
		} else {
			imageView.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// An empty action makes the tap do nothing beyond the trace calls.
		if(!TextUtils.isEmpty(item.action)) {
			ContentValues cv = new ContentValues();
			if (!TextUtils.isEmpty(item.logMeta)) {
				cv.put("logMeta", item.logMeta);
			}
			if (!TextUtils.isEmpty(item.impId)) {
				cv.put("impid", item.impId);
			}
			cv.put("itemid", item.docId);
			// The reporter fires for every non-empty action, including ones that match none of the
			// branches below.
			ActionReporter reporter = new ActionReporter(null);
			reporter.setDocInfo(item.docId, item.contentType, item.impId, item.sourceType);
			reporter.dispatch();
			if("explore".equals(item.action)) {
				Intent intent = new Intent(getContext(), CategoryChannelListActivity.class);
				getContext().startActivity(intent);
				ReportTracker.onEvent(getContext(), "cardToExplore");
			} else if("group".equals(item.action)){
				// Requires an Activity context. This branch closes the trace itself and returns
				// early, so the exit call at the end is not reached twice.
				GroupCreateActivity.launchForCreate((Activity) getContext(), null, 0);
				ReportTracker.onEvent(getContext(), "cardToGroup");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}else if("browser".equals(item.action)) {
				// With an empty actionParam nothing opens, but the browser event is still
				// reported.
				if(!TextUtils.isEmpty(item.actionParam)){
					Context cxt = getContext();
					Intent intent = new Intent(cxt, HipuWebViewActivity.class);
					intent.putExtra("url", item.actionParam);
					intent.putExtra("logmeta", item.logMeta);
					intent.putExtra("impid", item.impId);
					cxt.startActivity(intent);
				}
				ReportTracker.onEvent(getContext(),"cardToBrowser");
			}

		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onAttachedToWindow() {
		String eventName = null;
		// Only a "grouplist" action, in any letter case, produces an attach event.
		if(item!=null && "grouplist".equalsIgnoreCase(item.action)){
			eventName = "celebrityAttached";
		}
		if(!TextUtils.isEmpty(eventName)){
			ContentValues cv = new ContentValues();
			if (!TextUtils.isEmpty(item.logMeta)) {
				cv.put("logMeta", item.logMeta);
			}
			if (!TextUtils.isEmpty(item.impId)) {
				cv.put("impid", item.impId);
			}
			cv.put("itemid", item.docId);
			ReportTracker.onEvent(getContext(),eventName);
		}
		// The parent attach logic runs after the event is reported.
		super.onAttachedToWindow();
	}
}

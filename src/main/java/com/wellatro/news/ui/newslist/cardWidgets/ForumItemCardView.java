/*
 * Shows one forum reply row in a news list, with title, source, reply count and relative time
 * taken from a ReplyItem. The layout is picked by the night-mode setting at construction time.
 * setItemData casts the data, binds views once and fills them. A tap logs several events and then
 * opens either a web page or the native news screen, depending on the item's display type.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;

import unnamed.ActionReporter;
import unnamed.NewsItem;
import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.ReplyItem;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.TimeFormatter;
import unnamed.UserActionReporter;

@NBSInstrumented
public class ForumItemCardView extends LinearLayout implements View.OnClickListener {

	/**
	 * Set once bindViews has looked up the child views and registered the click listener.
	 */
	public boolean bound = false;
	private ReplyItem item = null;

	private TextView titleView = null;
	private TextView sourceView;
	private TextView replyCountView;
	private TextView timeView;

	public int defaultSize = 36;

	public ForumItemCardView(Context context) {
		this(context, null);
	}

	public ForumItemCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ForumItemCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflateLayout(context);
	}
	
	private void inflateLayout(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The theme is read only here, so a later theme switch does not swap the inflated layout.
		// The title colour, by contrast, is re-read on every bind.
		if (ThemeManager.getInstance().isNightMode() == false) { // day mode
			@SuppressWarnings("unused")
			View view = inflater.inflate(R.layout.card_news_forum_item, this);	
		} else
		{
			@SuppressWarnings("unused")
			View view = inflater.inflate(R.layout.card_news_forum_item_night, this);	
		}
	}
	
	private void bindViews() {
		if (!bound) {
			bound = true;
			titleView = (TextView) findViewById(R.id.title);
			sourceView = (TextView) findViewById(R.id.source);
			replyCountView = (TextView) findViewById(R.id.replyCount);
			timeView = (TextView) findViewById(R.id.time);
			setOnClickListener(this);
		}
	}
	
	public void setItemData(NewsItem data) {
		// Any non-ReplyItem object throws ClassCastException here; null passes, and bindData then
		// skips filling.
		item = (ReplyItem) data;
		bindViews();
		bindData();
	}
	
	private void bindData() {
		if (item != null) {
			boolean visited = GlobalDataCache.getInstance().hasVisited(item.docId);
			// The text size is reapplied on every bind, so a changed list text setting shows up on
			// the next bind.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,  FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
			titleView.setText(item.title);
			sourceView.setText(item.source);
			replyCountView.setText(item.reply);
			// The date is formatted relative to the cache's lastSaveTime.
			timeView.setText(TimeFormatter.format(item.date, getContext(), GlobalDataCache.getInstance().lastSaveTime));
			applyTextColor(titleView, visited);
		}
	}

	/**
	 * Picks one of four colours: read or unread, each in a day or night variant.
	 */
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

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Empty logMeta and impId are left out. The doc id goes in under both "itemid" and
		// "docId".
		ContentValues cv = new ContentValues();
		if(!TextUtils.isEmpty(item.logMeta)){
			cv.put("logmeta", item.logMeta);
		}
		if(!TextUtils.isEmpty(item.impId)){
			cv.put("impid", item.impId);
		}
		cv.put("itemid", item.docId);
		cv.put("docId", item.docId);
		ReportTracker.onEvent(getContext(),"clickForum");
		UserActionReporter.reportDocImpression(3090, cv);
		ActionReporter reporter = new ActionReporter(null);
		reporter.setDocInfo(item.docId, item.contentType, item.impId, item.sourceType);
		reporter.dispatch();

		// displayType 3 with a URL opens the web view; displayType 0 with a doc id opens the
		// native news screen. Any other combination only sends the events above.
		if (item.displayType == 3 && !TextUtils.isEmpty(item.url)) {
			Context cxt = getContext();
			Intent intent = new Intent(cxt, HipuWebViewActivity.class);
			intent.putExtra("url", item.url);
			intent.putExtra("docid", item.docId);
			intent.putExtra("logmeta", item.logMeta);
			intent.putExtra("impid", item.impId);
			cxt.startActivity(intent);
		} else if (item.displayType == 0 && item.docId != null) {
			Intent intent = new Intent(getContext(), NewsActivity.class);

			NewsItem news = new NewsItem();
			news.docId = item.docId;
			news.title = item.title;
			intent.putExtra("docid", item.docId);
			intent.putExtra("impid", item.impId);
			intent.putExtra("logmeta", item.logMeta);
			getContext().startActivity(intent);
			ReportTracker.onEvent(getContext(),"clickForum");
			UserActionReporter.reportDocImpression(3090, cv);
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}

/*
 * Horizontally scrolling row of navigation tabs inside a news list card. setData stores the tab
 * list, and optionally a DataSource, then builds a fresh adapter. The adapter picks one of three
 * item layouts by position and copies cardType and the callback into each holder when it creates
 * it. Tapping a tab launches it through one shared ArticleLauncher with the holder's style and a
 * flag for whether the callback is an EditorTopicDataSource, then records a click event. While a
 * finger is down the parent is told not to intercept, so horizontal swipes stay in this row.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdRecyclerView;

import java.util.ArrayList;

import unnamed.ArticleLauncher;
import unnamed.CommonBusinessModule;
import unnamed.DataSource;
import unnamed.EditorTopicDataSource;
import unnamed.FontScaleUtil;
import unnamed.NavigationItem;
import unnamed.ReportTracker;

public class ListNaviTabCardView extends YdRecyclerView {

	/**
	 * Defaults to 34, and the two setters below switch it to 43 or 109. Holders copy the value
	 * only when created, so a change reaches holders built afterwards, such as after the next
	 * setData.
	 */
	public int cardType = 34;

	public ListNaviTabCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);
	}

	public ListNaviTabCardView(Context context) {
		super(context);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);
	}

	public ListNaviTabCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);
	}

	public void setInterestGraphCard() {
		cardType = 43;
	}

	public void setInterestGraphContentCard() {
		cardType = 109;
	}

	private ArrayList<NavigationItem> tabs;
	DataSource callback;
	TabAdapter adapter = null;
	RecyclerView.LayoutManager layoutManager;

	/**
	 * This overload leaves any callback from an earlier two-argument call in place.
	 */
	public void setData(ArrayList<NavigationItem> tabs) {
		this.tabs = tabs;
		resetAdapter();
	}

	public void setData(ArrayList<NavigationItem> tabs, DataSource callback) {
		this.tabs = tabs;
		this.callback = callback;
		resetAdapter();
	}

	/**
	 * A new adapter is created on every setData instead of notifying the old one, so all rows are
	 * rebuilt from the current tabs list.
	 */
	private void resetAdapter() {
		adapter = new TabAdapter();
		setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_DOWN stops the parent from stealing the gesture, and ACTION_UP gives it back.
		// Other actions pass through with no change to the parent's state.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(ev);
	}

	class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public TabAdapter() {

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((TabViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return buildHolder(parent, viewType);
		}

		public TabViewHolder buildHolder(ViewGroup parent, int viewType) {
			View v = null;
			// viewType comes from getItemViewType below: 0 gives the first-item layout, 2 the
			// last-item layout, and anything else the middle layout.
			int layout = viewType == 0 ? R.layout.card_news_top_recommend_channel_item0
					: viewType == 2 ? R.layout.card_news_top_recommend_channel_item_last
							: R.layout.card_news_top_recommend_channel_item;
			v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
			TabViewHolder holder = new TabViewHolder(v);
			// The callback and style are fixed per holder at creation time and are not refreshed
			// in bindHolder.
			holder.channelCallback = callback;
			holder.style = cardType;
			return holder;
		}

		public void bindHolder(TabViewHolder holder, int position) {
			// A null entry leaves the holder's title and item as they were from an earlier bind.
			// The font size is set on every bind through unscaleFont from 14.
			NavigationItem tab = tabs.get(position);
			if (tab != null) {
				holder.titleView.setText(tab.name);
				holder.titleView.setTextSize(FontScaleUtil.unscaleFont(14.0f));
				holder.item = tab;
			}
		}

		@Override
		public int getItemCount() {
			return tabs == null ? 0 : tabs.size();
		}

		// 0 = first item, 2 = last item, 1 = any other
		@Override
		public int getItemViewType(int position) {
			// With 5 tabs, position 0 gives 0, positions 1 to 3 give 1, and position 4 gives 2.
			// With a single tab, position 0 gives 0, because the first-item check wins over the
			// last-item check.
			return (tabs != null && position != 0) ?
					(position == (tabs.size() - 1) ? 2 : 1) : 0;
		}

	}

	@NBSInstrumented
	public static class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView titleView;
		public NavigationItem item;
		public DataSource channelCallback;
		public int style;
		/**
		 * Static, so one launcher tagged "recTabs" serves every holder of every instance of this
		 * card.
		 */
		public static ArticleLauncher tabReporter = new ArticleLauncher("recTabs");

		public TabViewHolder(View view) {
			super(view);
			if (view != null) {
				titleView = (TextView) view.findViewById(R.id.title);
				view.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// A holder that was never bound with a non-null tab only closes the click trace.
			if (item == null) {
				NBSEventTraceEngine.onClickEventExit();
			} else {
				// The last argument is true only when the callback is an EditorTopicDataSource,
				// and a null callback gives false.
				tabReporter.launch(view.getContext(), item, style, channelCallback instanceof EditorTopicDataSource);

				ContentValues values = new ContentValues();
				values.put("id", item.interestId);
				values.put("type", String.valueOf(item.template));
				values.put("groupId", CommonBusinessModule.getInstance().deviceToken);
				values.put("groupFromId", CommonBusinessModule.getInstance().pushToken);
				// The tracker event carries only the context and the name "clickNaviTab".
				ReportTracker.onEvent(view.getContext(), "clickNaviTab");
				NBSEventTraceEngine.onClickEventExit();
			}

		}
	}

}

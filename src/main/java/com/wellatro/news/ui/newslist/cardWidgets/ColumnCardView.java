/*
 * Shows a titled card whose items scroll in a horizontal RecyclerView, fed from a ChargeAudioData
 * item. setItemData casts the item and sets up the list through initViews, whose work runs once
 * per view. It then calls bindGroupList, which builds a new adapter, sets the title and replaces
 * the title-bar listener. A title-bar tap copies channel fields into a ChannelInfo2, sends an
 * action report and a user-action report using clickId, and opens ContentListActivity for that
 * channel.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.ChargeAudioData;
import unnamed.ColumnCardAdapter;
import unnamed.FontScaleUtil;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.ScreenUtil;
import unnamed.SpacingItemDecoration;
import unnamed.UserActionReporter;

public class ColumnCardView extends NewsBaseCardView{
	Context context;
	View titleBar;
	TextView titleText;
	RecyclerView groupList;
	ChargeAudioData channelData;
	/**
	 * The action code sent with reportSearchItemSource on title taps; it is public and read at
	 * click time, so a caller can change it after binding.
	 */
	public int clickId = 50;
	
	public ColumnCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ColumnCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflateLayout(context);
	}

	/**
	 * The delegated constructor has already stored the context and inflated the layout.
	 */
	public ColumnCardView(Context context) {
		this(context, null);
	    this.context = context;
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.card_column_common, this);
	}

	public void setItemData(NewsListHost listView, NewsItem posterData) {
		this.cardListView = listView;
		// Unchecked cast: any item that is not a ChargeAudioData throws ClassCastException here.
		this.channelData = (ChargeAudioData) posterData;
		this.initViews();
		this.bindGroupList();
	}

	@Override
	protected void initViews() {
		// Setup runs once per view because item decorations accumulate; adding
		// SpacingItemDecoration on every bind would stack the spacing.
		if (!viewsInitialized) {
			viewsInitialized = true;
			titleText = (TextView) findViewById(R.id.titleText);
			titleText.setTextSize(FontScaleUtil.unscaleFont(13.0F));
			titleBar = findViewById(R.id.title_bar);
            groupList = (RecyclerView) findViewById(R.id.groupList);
            
            // Converts a spacing of 15 density-independent pixels to pixels, for example 30 at a
            // density of 2.0.
            int space =  (int)(ScreenUtil.getDensity()*15);
            groupList.addItemDecoration(new SpacingItemDecoration(space));
            groupList.setLayoutManager(new HeightDetectedLinearLayoutManager(HipuApplication.getInstanceApplication().getApplicationContext(),LinearLayoutManager.HORIZONTAL,false) );
        }
	}

	private void bindGroupList() {		
		// A fresh adapter per bind keeps the items of a previously shown column from leaking into
		// this one.
		ColumnCardAdapter adapter = new ColumnCardAdapter(context, cardListView);

        titleText.setText(channelData.title);
        adapter.setItems(channelData.getItems());
        
        groupList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 点击标题栏跳到对应的频道
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Launching needs a live Activity, so the click is ignored when context is
                // null, not an Activity, or finishing.
                if (context == null) {
                    NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (!(context instanceof Activity)) {
                    NBSEventTraceEngine.onClickEventExit();
					return;
				}

				Activity hostActivity = (Activity) context;
				if (hostActivity.isFinishing()) {
                    NBSEventTraceEngine.onClickEventExit();
					return;
				}
				ChannelInfo2 channelInfo = new ChannelInfo2();
				channelInfo.name = channelData.channelName;
				channelInfo.fromId = channelData.fromId;
				// Both channelId and fromId come from the item's fromId, not from its channelId.
				channelInfo.channelId = channelData.fromId;
				channelInfo.description = channelData.bannerName;

				ActionReporter actionReporter = new ActionReporter(null);
				actionReporter.setIds(channelData.itemId, channelData.channelId, channelData.impressionId, channelData.sourceTag);
				actionReporter.send();

				// The user-action report needs a page id, so it is sent only from a
				// HipuBaseAppCompatActivity, while the channel still opens from any live Activity.
				if (context !=null && context instanceof HipuBaseAppCompatActivity)
					UserActionReporter.reportSearchItemSource(((HipuBaseAppCompatActivity)context).getPageEnumid(), clickId, channelInfo, channelData, null, null, null);

                ContentValues cv = new ContentValues();
                cv.put("chnId", channelInfo.channelId);
                cv.put("chnPos", "columnCard");
				ContentListActivity.launch(hostActivity, channelInfo, 1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
	}
}

/*
 * Card with a fixed grid of four tiles, each showing one column of a ColumnGrid as a name and an
 * image. On the first setItemData the four text and image views are found, all four tile listeners
 * are attached, and a Local58Card tracker event is recorded once per view instance. A tile click
 * maps its id to column 0 to 3 and opens that column's URL in the in-app web view. It then sends
 * an action report and an entity report.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.ActionReporter;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.ColumnGrid;
import unnamed.ReportTracker;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

@NBSInstrumented
public class Local58CardView extends LinearLayout implements View.OnClickListener {
	TextView title0View;
	TextView title1View;
    TextView title2View;
    TextView title3View;
    
    YdNetworkImageView image0View;
    YdNetworkImageView image1View;
    YdNetworkImageView image2View;
    YdNetworkImageView image3View;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Local58CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupLayout(context);
	}

    public Local58CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    public Local58CardView(Context context) {
        this(context, null);
    }

    private void setupLayout(Context context) {

    	// The night or day layout is chosen once here, and a later theme change does not
    	// re-inflate the card.
    	if (ThemeManager.getInstance().isNightMode())
    		LayoutInflater.from(context).inflate(R.layout.card_58_local_night, this);
    	else
    		LayoutInflater.from(context).inflate(R.layout.card_58_local, this);
    }

    /**
     * Set on the first ensureViews and never cleared, so the lookups, listeners and tracker event
     * happen once per instance.
     */
    public boolean viewsInitialized = false;

    private void ensureViews(){
        if (viewsInitialized) return;
        viewsInitialized = true;
        
        title0View = (TextView) findViewById(R.id.text0);
        title1View = (TextView) findViewById(R.id.text1);
        title2View = (TextView) findViewById(R.id.text2);
        title3View = (TextView) findViewById(R.id.text3);
        
        image0View = (YdNetworkImageView) findViewById(R.id.img0);
        image1View = (YdNetworkImageView) findViewById(R.id.img1);
        image2View = (YdNetworkImageView) findViewById(R.id.img2);
        image3View = (YdNetworkImageView) findViewById(R.id.img3);
        
        findViewById(R.id.item0).setOnClickListener(this);
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
        
        ReportTracker.onEvent(getContext(), "Local58Card");
    }

    private ColumnGrid itemData = null;

    public void setItemData(NewsItem citem){
        // citem must be a ColumnGrid or null, or this cast throws. A null item still runs
        // ensureViews, and bindData then returns without changes.
        itemData = (ColumnGrid) citem;
        ensureViews();
        bindData();
    }

    private void bindData(){
        if(itemData == null) return;
        
        // Columns 0 to 3 are read by fixed index, so the array must hold at least four entries. A
        // null entry leaves that tile showing whatever it held from an earlier bind.
        ColumnGrid.Column entry0 = itemData.columns[0];
        if (entry0 != null) {
        	title0View.setText(entry0.name);
        	image0View.setImageUrl(entry0.imageUrl, 0, true);
        }
        
        ColumnGrid.Column entry1 = itemData.columns[1];
        if (entry1 != null) {
            title1View.setText(entry1.name);
            image1View.setImageUrl(entry1.imageUrl, 0, true);
        }

        ColumnGrid.Column entry2 = itemData.columns[2];
        if (entry2 != null) {
            title2View.setText(entry2.name);
            image2View.setImageUrl(entry2.imageUrl, 0, true);
        }
        
        ColumnGrid.Column entry3 = itemData.columns[3];
        if (entry3 != null) {
            title3View.setText(entry3.name);
            image3View.setImageUrl(entry3.imageUrl, 0, true);
        }
    }

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		String url=null;
		// t records which tile was hit as 1 to 4 (item2 gives column 2 and t 3), and it stays 0
		// for any other id. It is used only in the check below.
		int t=0;
		switch(v.getId()) {
		case R.id.item0:
			url=itemData.columns[0].url;
			t=1;
			break;
		case R.id.item1:
			url=itemData.columns[1].url;
			t=2;
			break;
		case R.id.item2:
			url=itemData.columns[2].url;
			t=3;
			break;
		case R.id.item3:
			url=itemData.columns[3].url;
			t=4;
			break;
		}
		
		// Nothing is opened or reported when the id matched no tile or the column's url is null.
		// The trace is still closed at the end.
		if (t!=0 && url!=null) {
			Intent intent = new Intent(v.getContext(), HipuWebViewActivity.class);
	    	intent.putExtra("url", url);
	    	getContext().startActivity(intent);
	    	
	    	ActionReporter actionReporter = new ActionReporter(null);
	    	// The item id, impression id and ctype come from the whole grid, not the clicked
	    	// column, and the source type is fixed as "card58".
	    	actionReporter.setItemInfo(itemData.itemId, "card58", itemData.impId, itemData.ctype);
	    	actionReporter.send();
	    	
	    	// The entity carries the clicked URL with the push and device tokens from
	    	// CommonBusinessModule, and it is sent with the numbers 17 and 29.
	    	Entity entity = new Entity();
			entity.url = url;
			entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
			entity.groupId = CommonBusinessModule.getInstance().deviceToken;
			UserActionReporter.reportEntity701(17, 29, entity);
		}
		// Runs on every path, closing the trace opened at the start of the handler.
		NBSEventTraceEngine.onClickEventExit();
	}
    
}

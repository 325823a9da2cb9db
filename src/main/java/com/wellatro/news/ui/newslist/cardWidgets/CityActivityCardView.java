/*
 * Renders one local-event card: a header with an icon, a name and an optional link arrow, and a
 * body with a title, date, location and optional image. setItemData accepts only CardInfoCard
 * items and stores the item in cityData. It then runs initViews, which does its work once per
 * view, and then refreshContent to fill the views. The click handler reads the same cityData at
 * tap time, opens the web view activity with the header or body link, and reports action 117
 * tagged "header" or "detail".
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.CardInfoCard;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.UserActionReporter;

/**
 * 同城活动
 */
@NBSInstrumented
public class CityActivityCardView extends NewsBaseCardView implements View.OnClickListener{
	private TextView headerTitle;
	private YdNetworkImageView headerIcon;
	private View displayInformation;
    private View headerContent;
    private View arrowsView;
    
    private TextView newsTitle;
    private TextView locationTip;
    private TextView timeTip;
	private YdNetworkImageView newsImage;
	private CardInfoCard cityData;

	/**
	 * Guards initViews so that the view lookups and the body listener registration happen once per
	 * instance, even when the card is rebound to many items.
	 */
	private boolean viewsInitialized = false;

	public CityActivityCardView(Context context) {
		super(context);
		inflateLayout(context);
	}

	/**
	 * Passing this as the root attaches the layout's children directly to the card, which is what
	 * lets the findViewById calls reach them.
	 */
	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.card_local_city, this);
	}

	@Override
	protected void refreshContent() {
		// Nothing is drawn until a CardInfoCard has been stored; TextUtils.isEmpty below treats
		// both null and empty strings as missing.
		if (cityData != null) {
			if (TextUtils.isEmpty(cityData.headerIcon)) {
				// Without an icon URL the header falls back to the bundled city drawable.
				headerIcon.setImageDrawable(getResources().getDrawable(R.drawable.card_city));
			} else {
				headerIcon.setImageUrl(cityData.headerIcon, 4, true);
			}
		    headerTitle.setText(cityData.headerName);
		    
		    if (TextUtils.isEmpty(cityData.action) ) {
		        arrowsView.setVisibility(View.GONE);
		        displayInformation.setVisibility(View.GONE);
		    } else {
		        arrowsView.setVisibility(View.VISIBLE);
                displayInformation.setVisibility(View.VISIBLE);
                
                // The listener is attached only when a link exists, so the header case in onClick
                // can rely on action being non-empty.
                findViewById(R.id.header_content).setOnClickListener(this);
		    }
                    
		    // These three fields are set unconditionally, so a null or empty value replaces the
		    // previous item's text with nothing.
		    newsTitle.setText(cityData.title);
		    timeTip.setText(cityData.date);
		    locationTip.setText(cityData.location);
		    
		    if(TextUtils.isEmpty(cityData.imageUrl)) {
                // The frame is hidden here and shown again in the else branch, so a reused view
                // that once lacked an image shows the frame for an item that has one.
                findViewById(R.id.news_image_frame).setVisibility(View.GONE);
		    } else {
		        findViewById(R.id.news_image_frame).setVisibility(View.VISIBLE);
		        newsImage.setImageUrl(cityData.imageUrl, 0, true);
		    }
		}
	}
	
    /**
     * The host is stored before the type check, so it is updated even when the item is not a
     * CardInfoCard; in that case the views keep the previous item's contents.
     */
    public void setItemData(NewsListHost listView, NewsItem posterData) {
	    this.cardListView = listView;

	    if (posterData instanceof CardInfoCard) {
            this.cityData = (CardInfoCard) posterData;

            // Views must be found before refreshContent, because it dereferences every field
            // without null checks.
            initViews();
            refreshContent();
        }
    }

    @Override
    protected void initViews() {
        if (!viewsInitialized) {
            headerTitle = (TextView)findViewById(R.id.header_title);
            headerIcon = (YdNetworkImageView)findViewById(R.id.header_icon);
            displayInformation = findViewById(R.id.display_information);
            arrowsView = findViewById(R.id.arrows);
            headerContent = findViewById(R.id.header_content);
            
            newsTitle = (TextView)findViewById(R.id.news_title);
            locationTip = (TextView)findViewById(R.id.location_tip);
            timeTip = (TextView)findViewById(R.id.time_tip);
            newsImage = (YdNetworkImageView)findViewById(R.id.news_image);
            
            // The body click is registered once, for every item. It opens targetUrl whether or not
            // that is empty.
            findViewById(R.id.city_content).setOnClickListener(this);

            viewsInitialized = true;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the two views registered in refreshContent and initViews reach this handler; any
        // other id just closes the trace bracket.
        switch (v.getId()) {
            case R.id.header_content:
                Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", cityData.action);
                getContext().startActivity(intent);
                
                // The cast requires the card to sit in a HipuBaseAppCompatActivity; otherwise it
                // throws ClassCastException after the web page has already been started.
                UserActionReporter.reportDocWithAction(((HipuBaseAppCompatActivity)getContext()).getPageEnumid(), 117, cityData, "header");
                break;
            case R.id.city_content:
                intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", cityData.targetUrl);
                getContext().startActivity(intent);
                
                getContext();
                // Uses the same report code as the header tap; only the trailing tag tells the two
                // taps apart.
                UserActionReporter.reportDocWithAction(((HipuBaseAppCompatActivity) getContext()).getPageEnumid(), 117, cityData, "detail");
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

/*
 * Renders a weather card: location, description, high and low temperature, air quality, and either
 * two limit numbers or a wear-index text. A constructor inflates the layout and caches the child
 * views. setItemData then stores the host and, for a WeatherData item, fills the views through
 * bindData. Tapping the background reports the tap and opens the item's page in the in-app web
 * view. The toggle opens a feedback popup whose result hides the card through the host, so
 * setItemData must run before any tap because both paths read the stored item and host.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import unnamed.ArticleItem2;
import unnamed.DislikePopupHelper;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.UserActionReporter;
import unnamed.WeatherData;

@NBSInstrumented
public class TomorrowWeatherCardView extends YdRelativeLayout implements View.OnClickListener{

	/**
	 * Host list that receives removal requests; it is replaced on every setItemData call, even
	 * when the item is not weather data.
	 */
	private NewsListHost listener = null;
	private WeatherData weatherData = null;
	
	private YdNetworkImageView iconView;
	private YdNetworkImageView airQualityIcon;
	private YdTextView locText;
	private YdTextView descText;
	private YdTextView tempText;
	private YdTextView airQualityDescText;
	private YdTextView airQualityNumText;
	private YdTextView limitDescText;
	private YdTextView limitNum1Text;
	private YdTextView limitNum2Text;
	private View sepLine;
	private View toggleButton;
	private YdRelativeLayout bgLayout;
	
	/**
	 * Guards the child-view lookup and listener setup in initViews; each constructor path reaches
	 * initViews exactly once, the one-argument form through the two-argument one.
	 */
	protected boolean initialized = false;
	private Context context = null;
    /**
     * Handed to the feedback popup in showMoreMenu as its item; no code in this class assigns it.
     */
    ArticleItem2 feedbackHelper = null;
    
    public TomorrowWeatherCardView(Context context) {
        this(context, null);
    }

    public TomorrowWeatherCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TomorrowWeatherCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
	private void initViews(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflates straight into this layout, so the findViewById calls below search the card's
		// own children.
		layoutInflater.inflate(R.layout.card_weather_stream, this);
		if (!initialized) {
			initialized = true;
			bgLayout = (YdRelativeLayout) findViewById(R.id.tomorrow_weather_bg);
			iconView = ((YdNetworkImageView) findViewById(R.id.tomorrow_weather_icon));
			airQualityIcon = ((YdNetworkImageView) findViewById(R.id.tomorrow_weather_air_quality_icon));
			descText = (YdTextView) findViewById(R.id.tomorrow_weather_desc);
			tempText = (YdTextView) findViewById(R.id.tomorrow_weather_temp);
			airQualityDescText = ((YdTextView) findViewById(R.id.tomorrow_weather_air_quality_desc));
			airQualityNumText = ((YdTextView) findViewById(R.id.tomorrow_weather_air_quality_num));	
			limitDescText = ((YdTextView) findViewById(R.id.tomorrow_weather_limit_desc));
			limitNum1Text = ((YdTextView) findViewById(R.id.tomorrow_weather_limit_num1));
			limitNum2Text = ((YdTextView) findViewById(R.id.tomorrow_weather_limit_num2));
			locText = (YdTextView) findViewById(R.id.tomorrow_weather_loc);
			toggleButton = findViewById(R.id.btnToggle);
			sepLine = findViewById(R.id.tomorrow_weather_sep_line);
			toggleButton.setOnClickListener(this);
			bgLayout.setOnClickListener(this);
		}
	}
	
    /**
     * Items that are not WeatherData, including null, are ignored and the previous binding stays
     * on screen.
     */
    public void setItemData(NewsListHost listener, NewsItem weatherItem) {
    	this.listener = listener;
        if (weatherItem != null && weatherItem instanceof WeatherData) {
        	weatherData = (WeatherData) weatherItem;
        	bindData();
        }
    }
    
    protected void bindData() {
		loadImage(iconView, weatherData.iconUrl, 1);
		loadImage(airQualityIcon, weatherData.airQualityIconUrl, 4);
		
		locText.setText(weatherData.location);
		
		descText.setText(weatherData.desc);

		// The string resource is formatted with the high and low temperatures, parsed as HTML,
		// then turned back into a plain string, so only the text survives and any styling the
		// markup carried is dropped.
		String tempFull = String.valueOf(Html.fromHtml(getResources().getString(R.string.tomorrow_weather_temp, weatherData.tempHigh, weatherData.tempLow)));
		tempText.setText(tempFull);
		airQualityNumText.setText(weatherData.airQualityNum);

		// Both limits being zero switches the row to the wear-index label and the limitDesc text,
		// hiding the second number and the separator; e.g. limits {0, 0} show the wear text, while
		// {3, 8} show "3" and "8". The array needs at least two entries.
		if (weatherData.limits[0] == 0 && weatherData.limits[1] == 0) {
			limitDescText.setText(R.string.tomorrow_wear_index_desc);
			limitNum1Text.setText(weatherData.limitDesc);
			sepLine.setVisibility(View.INVISIBLE);
			limitNum2Text.setVisibility(View.INVISIBLE);
		} else {
			limitNum1Text.setText(weatherData.limits[0] + "");
			limitNum2Text.setText(weatherData.limits[1] + "");
		}
    }
    
	/**
	 * Always makes the view visible; it loads the URL only when the application allows image
	 * downloads and the URL is non-empty, and otherwise shows the default profile drawable.
	 */
	private void loadImage(YdNetworkImageView imgView, String url, int imgType) {
		imgView.setVisibility(VISIBLE);
		if (HipuApplication.getInstance().shouldDownloadImage()
				&& !TextUtils.isEmpty(url)) {
			// The last argument is true only for URLs beginning with "http:", so "https:" URLs and
			// relative paths pass false.
			if (url.startsWith("http:")) {
				imgView.setImageUrl(url, imgType, true);
			} else {
				imgView.setImageUrl(url, imgType, false);
			}
		} else {
			imgView.setDefaultImageResId(R.drawable.profile_default);
		}
		// Makes the image view's own background fully transparent whichever branch ran.
		imgView.getBackground().setAlpha(0);
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the handler for click tracing, so any early return
		// added here must still reach the exit call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		if (id == R.id.btnToggle) {
            showMoreMenu(toggleButton.getRootView(), findViewById(R.id.btnToggle));
		} else if (id == R.id.tomorrow_weather_bg) {
			// The tap is reported before the URL check, so it is counted even when nothing opens.
			new UserActionReporter.ActionSender(701)
			.setPage(17)
			.setCard(87).send();
			if (!TextUtils.isEmpty(weatherData.url)) {
				HipuWebViewActivity.launchActivity(getContext(), weatherData.url, weatherData.groupFromId, weatherData.groupId);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * The popup is anchored using the root view and the toggle; any feedback result, whatever its
	 * flag, removes the card and then sends action 28.
	 */
	private void showMoreMenu(View parent, View v) {
        DislikePopupHelper helper = new DislikePopupHelper(context, feedbackHelper);
        helper.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean enough) {
                onDislike();

                new UserActionReporter.ActionSender(28)
                        .setPage(17)
                        .setCard(87)
                        .send();
            }
        });
        helper.show(parent, v);
    }

	/**
	 * Records the item as deleted in the shared cache before asking the host to act on this view
	 * by doc id; it relies on setItemData having stored both the item and the host.
	 */
	private void onDislike() {
        GlobalDataCache.getInstance().addDeletedDoc(weatherData);
        listener.showViewWithTag(this, weatherData.docId);
    }
}

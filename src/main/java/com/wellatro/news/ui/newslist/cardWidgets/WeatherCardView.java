/*
 * Renders a weather card in the news list and handles its two tap targets. The constructor
 * inflates the layout and records the night-mode flag. setItemData accepts only a WeatherCardItem:
 * it sets the card background from a stored image path, binds the child views once, then fills
 * them from the item through updateViews. updateViews fills the current conditions, the air
 * quality and two day-forecast slots. onClick reports a tap on the background and opens the item's
 * detail page; a tap on the change-city link opens ResetCityActivity when the channel is a local
 * one.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.settings.ResetCityActivity;

import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.PageEnumIdProvider;
import unnamed.EntityMapper;
import unnamed.ReportTracker;
import unnamed.StaticImageManager;
import unnamed.NewsListHost;
import unnamed.WeatherCardItem;
import unnamed.ThemeManager;

@NBSInstrumented
public class WeatherCardView extends FrameLayout implements View.OnClickListener{
    /**
     * channel is set on every setItemData call, even when the data is rejected; updateViews and
     * onClick use it to find the channel that is shown.
     */
    private NewsListHost channel = null;
    private WeatherCardItem weatherItem = null;
    /**
     * Read only once, in inflateLayout, so a theme change after construction does not reach an
     * existing card.
     */
    protected boolean nightMode = false;

    /**
     * Guards bindViews so that view lookups and listener setup run once per instance, however
     * often setItemData is called.
     */
    public boolean initialized = false;

    View maskView = null;
    private YdNetworkImageView backgroundImage = null;
    private YdNetworkImageView iconImage = null;
    private TextView temperatureText = null;
    private TextView maxMinTemperatureText = null;
    private TextView airQualityText = null;
    private TextView pm25Text = null;
    private TextView weatherPhenomenaText = null;
    private TextView changeCityText = null;
    /**
     * Index 0 holds the "tomorrow" include and index 1 the "day after tomorrow" include, as filled
     * by bindDayView; updateDayForecasts walks both slots.
     */
    private TextView[] dayTextViews = new TextView[2];
    private TextView[] dayMaxMinViews = new TextView[2];
    private YdNetworkImageView[] dayIconViews = new YdNetworkImageView[2];
    public int itemType = 46;
    public WeatherCardView(Context context) {
        this(context, null);
    }

    public WeatherCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeatherCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Inflates with this view as the root, so findViewById on this view reaches the card's
     * children.
     */
    private void inflateLayout(Context context) {
        nightMode = ThemeManager.getInstance().isNightMode();
        LayoutInflater.from(context).inflate(R.layout.card_weather, this);
    }

    /**
     * Must run before updateViews, which dereferences every field assigned here without null
     * checks.
     */
    private void bindViews() {
        if (!initialized) {
            initialized = true;
            maskView = findViewById(R.id.mask);
            backgroundImage = (YdNetworkImageView) findViewById(R.id.weather_background);
            iconImage = (YdNetworkImageView) findViewById(R.id.weather_icon);
            temperatureText = (TextView) findViewById(R.id.temperature);
            weatherPhenomenaText = (TextView) findViewById(R.id.weather_phenomena);
            pm25Text = (TextView) findViewById(R.id.pm25);
            airQualityText = (TextView) findViewById(R.id.air_quality);
            maxMinTemperatureText = (TextView) findViewById(R.id.max_min_temperature);
            changeCityText = (TextView) findViewById(R.id.changeCity);

            changeCityText.setOnClickListener(this);
            backgroundImage.setOnClickListener(this);
            bindDayView(findViewById(R.id.tomorrow), 0);
            bindDayView(findViewById(R.id.day_after_tomorrow), 1);
        }
    }

    /**
     * If the include is missing, the slot stays null, and updateDayForecasts would then fail on
     * it.
     */
    private void bindDayView(View dayView, int dayIndex) {
        if (dayView != null) {
            dayTextViews[dayIndex] = (TextView) dayView.findViewById(R.id.day);
            dayMaxMinViews[dayIndex] = (TextView) dayView.findViewById(R.id.max_min_temperature);
            dayIconViews[dayIndex] = (YdNetworkImageView) dayView.findViewById(R.id.weather_icon);
        }
    }

    /**
     * Data that is null or not a WeatherCardItem leaves the view untouched, apart from the stored
     * channel.
     */
    public void setItemData(NewsListHost channel, NewsItem data) {
        this.channel = channel;
        if (data != null && data instanceof WeatherCardItem) {
            weatherItem = (WeatherCardItem) data;
            // Uses the path of the static image entry at index 3; when it is non-empty, the file
            // is decoded and set as the whole card's background.
            String backgroundPath = StaticImageManager.getInstance().getItem(3).path;
            if (!TextUtils.isEmpty(backgroundPath)) {
                // setBackground exists from API 16; older devices use setBackgroundDrawable
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(Drawable.createFromPath(backgroundPath));
                } else {
                    setBackgroundDrawable(Drawable.createFromPath(backgroundPath));
                }
            }
            // bindViews runs before updateViews so that the view fields are assigned when
            // updateViews uses them.
            bindViews();
            updateViews();// update all views
        }

    }

    /**
     * Each optional text field is made VISIBLE when it has a value and INVISIBLE when it does not,
     * so its space in the layout is kept.
     */
    private void updateViews() {
        loadBackground();
        loadIconImage(iconImage, weatherItem.iconUrl, 1);
        // The mask is only ever shown here and is never hidden again in this class.
        if (nightMode) {
            maskView.setFocusable(true);
            maskView.setVisibility(View.VISIBLE);
        }
        // The change-city link is hidden when the channel is not found in the user's channel data;
        // onClick also returns early in that case.
        if (channel != null) {
            String channelId = channel.getChannelId();
            ChannelInfo2 channelInfo = GlobalDataCache.getInstance().getUserData().findChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
            if (channelInfo == null) {
                changeCityText.setVisibility(View.INVISIBLE);
            }
        }
        if (TextUtils.isEmpty(weatherItem.temperature)) {
            temperatureText.setVisibility(View.INVISIBLE);
        } else {
            temperatureText.setVisibility(View.VISIBLE);
            temperatureText.setText(getResources().getString(R.string.weather_temperature_unit, weatherItem.temperature));
        }

        if (TextUtils.isEmpty(weatherItem.phenomena)) {
            weatherPhenomenaText.setVisibility(View.INVISIBLE);
        } else {
            weatherPhenomenaText.setVisibility(View.VISIBLE);
            weatherPhenomenaText.setText(weatherItem.phenomena);
        }

        // A pm25 value of -1 marks a missing reading; any other value is shown as plain digits,
        // for example 75 becomes "75".
        if (weatherItem.pm25 == -1) {
            pm25Text.setVisibility(View.INVISIBLE);
        } else {
            pm25Text.setVisibility(View.VISIBLE);
            String pm25String = weatherItem.pm25 + "";
            pm25Text.setText(pm25String);
        }

        if (TextUtils.isEmpty(weatherItem.airQuality)) {
            airQualityText.setVisibility(View.INVISIBLE);
        } else {
            airQualityText.setVisibility(View.VISIBLE);
            airQualityText.setText(weatherItem.airQuality);
        }

        setMaxMinTemperature(maxMinTemperatureText, weatherItem.maxTemperature, weatherItem.minTemperature);
        updateDayForecasts();
    }

    /**
     * Passes both values as strings into the format resource, for example 30 and 18 become "30"
     * and "18".
     */
    private void setMaxMinTemperature(TextView maxMinTemperature, int maxTemperature, int minTemperature) {
        maxMinTemperature.setText(getResources().getString(R.string.max_min_weather_temperature,
                String.valueOf(maxTemperature), String.valueOf(minTemperature)));
    }

    /**
     * Without an image download or a URL, the view stays visible with whatever it held before.
     */
    private void loadBackground() {
        backgroundImage.setVisibility(View.VISIBLE);
        if (HipuApplication.getInstance().shouldDownloadImage() && !TextUtils.isEmpty(weatherItem.backgroundUrl)) {
            // URLs that start with "http:" pass true as the third argument; all others, including
            // "https:", pass false.
            if(weatherItem.backgroundUrl.startsWith("http:")) {
                backgroundImage.setImageUrl(weatherItem.backgroundUrl, 1, true);
            } else {
                backgroundImage.setImageUrl(weatherItem.backgroundUrl, 1, false);
            }
        }
    }

    /**
     * dimension is passed straight to setImageUrl: the main icon uses 1 and the forecast icons use
     * 4. When downloads are off or the URL is empty, a cloudy default image is set instead.
     */
    private void loadIconImage(YdNetworkImageView iconImage, String url, int dimension) {
        iconImage.setVisibility(View.VISIBLE);
        if (HipuApplication.getInstance().shouldDownloadImage() && !TextUtils.isEmpty(url)) {
            if(url.startsWith("http:")) {
                iconImage.setImageUrl(url, dimension, true);
            } else {
                iconImage.setImageUrl(url, dimension, false);
            }
        } else {
            iconImage.setDefaultImageResId(R.drawable.card_weather_cloudy_icon);
        }
        // The view must have a background drawable here, because its alpha is set to 0 without a
        // null check.
        iconImage.getBackground().setAlpha(0);
    }

    /**
     * Fills both forecast slots; a day name that is empty leaves the previous text in place.
     */
    private void updateDayForecasts() {
        for (int i = 0; i < 2; ++i) {
            if (!TextUtils.isEmpty(weatherItem.dayNames[i])) {
                dayTextViews[i].setText(weatherItem.dayNames[i]);
            }
            if (!TextUtils.isEmpty(String.valueOf(weatherItem.dayIconUrls[i]))) {
                loadIconImage(dayIconViews[i], weatherItem.dayIconUrls[i], 4);
            }
            if (!TextUtils.isEmpty(String.valueOf(weatherItem.dayMaxTemperatures[i]))) {
                setMaxMinTemperature(dayMaxMinViews[i], weatherItem.dayMaxTemperatures[i], weatherItem.dayMinTemperatures[i]);
            }
        }
    }

    /**
     * fromID stays 0 unless the hosting context implements PageEnumIdProvider.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        //get FromID from context if has one
        int fromID = 0;
        Context context = getContext();
        if (context instanceof PageEnumIdProvider) {
            fromID = ((PageEnumIdProvider) context).getPageEnumid();
        }
        // A background tap always dispatches the action report and the 701 entity report; the web
        // page opens only when detailUrl is set.
        if (id == R.id.weather_background) {
            ActionReporter reporter = new ActionReporter(null);
            reporter.setDocInfo(weatherItem.docId,weatherItem.cType,weatherItem.impId,weatherItem.pageId);
            reporter.dispatch();
            UserActionReporter.reportEntity701(fromID, EntityMapper.getCardType(weatherItem),null);
            if (!TextUtils.isEmpty(weatherItem.detailUrl)) {
                HipuWebViewActivity.launchActivity(getContext(), weatherItem.detailUrl, weatherItem.impId,
                    weatherItem.logMeta);
            }

        } else if (id == R.id.changeCity && channel != null) {
            String channelId = channel.getChannelId();
            ChannelInfo2 channelInfo = GlobalDataCache.getInstance().getUserData().findChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
            if (channelInfo == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Only channels of type "local" open the reset screen, and this cast requires the
            // view's context to be an Activity.
            if (channelInfo.type.equals("local")) {
                ReportTracker.onEvent(getContext(), "clickResetCity");
                ResetCityActivity.launch((Activity) getContext(), channelInfo.channelId, channelInfo.name);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

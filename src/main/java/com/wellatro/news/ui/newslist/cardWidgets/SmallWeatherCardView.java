/*
 * Shows a compact weather card with an icon, temperature and air quality, plus a change-city
 * button. setItemData, given a non-null host and item, casts the item to WeatherItem, looks up the
 * views and binds them. The weather area is hidden unless imageUrl, temperature, airQuality and
 * url are all non-empty. Tapping the area reports a card click and opens the item's url in a web
 * view. Tapping change-city looks up the host's channel in the user data and opens the city reset
 * screen when that channel is valid.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.settings.ResetCityActivity;

import unnamed.ChannelInfo2;
import unnamed.CommonBusinessModule;
import unnamed.EntityMapper;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.UserActionReporter;
import unnamed.WeatherItem;

@NBSInstrumented
public class SmallWeatherCardView extends LinearLayout implements View.OnClickListener {

    private NewsListHost channel;
    private WeatherItem weatherItem;
    private View weatherArea;
    private YdNetworkImageView weatherIcon;
    private TextView temperatureText;
    private TextView airQualityText;
    private TextView changeCityButton;

    public SmallWeatherCardView(Context context) {
        this(context, null);
    }

    public SmallWeatherCardView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SmallWeatherCardView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_small_weather,
                this);
    }

    /**
     * A null host or item returns early and keeps the previous state. A non-WeatherItem item
     * throws ClassCastException.
     */
    public void setItemData(NewsListHost channel, NewsItem itemData) {
        if (null == channel || null == itemData) return;

        this.channel = channel;
        weatherItem = (WeatherItem) itemData;

        bindViews();
        bindData();
    }

    private void bindViews() {
        weatherArea = findViewById(R.id.weather_area);
        weatherIcon = (YdNetworkImageView) findViewById(R.id.weather);
        temperatureText = (TextView) findViewById(R.id.temperature);
        airQualityText = (TextView) findViewById(R.id.air_quality);
        changeCityButton = (TextView) findViewById(R.id.changeCity);
    }

    private void bindData() {
        if (hasEmptyFields()) {
            weatherArea.setVisibility(View.GONE);
        } else {
            weatherArea.setVisibility(View.VISIBLE);

            // The third argument is true only when the URL starts with "http:" exactly; the check
            // is case-sensitive, and an "https:" URL gives false.
            weatherIcon.setImageUrl(weatherItem.imageUrl, 3, weatherItem.imageUrl.startsWith("http:"));
            // The temperature is inserted as the format argument of the weather_temperature_unit
            // string resource.
            temperatureText.setText(getResources().getString(R.string.weather_temperature_unit,
                    weatherItem.temperature));
            airQualityText.setText(weatherItem.airQuality);
        }

        // Listeners are set even when the area is hidden; a GONE view receives no clicks.
        weatherArea.setOnClickListener(this);
        changeCityButton.setOnClickListener(this);
    }

    /**
     * url is part of the check, so a visible area always has a page to open.
     */
    private boolean hasEmptyFields() {
        return TextUtils.isEmpty(weatherItem.imageUrl) ||
                TextUtils.isEmpty(weatherItem.temperature) ||
                TextUtils.isEmpty(weatherItem.airQuality) ||
                TextUtils.isEmpty(weatherItem.url);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        Context context = getContext();
        // Falls back to page id 0 when the context does not implement PageEnumIdProvider.
        int pageId = (context instanceof PageEnumIdProvider) ?
                ((PageEnumIdProvider) context).getPageEnumid() : 0;
        switch (id) {
            case R.id.weather_area:
                UserActionReporter.reportCardClick(pageId, EntityMapper.getCardType(weatherItem), null);
                HipuWebViewActivity.launchActivity(
                        getContext(), weatherItem.url, weatherItem.impId, weatherItem.logMeta);
                break;
            case R.id.changeCity:
                ChannelInfo2 channelInfo = findCity(channel);
                if (ChannelInfo2.isValid(channelInfo)) {
                    ReportTracker.onEvent(getContext(), "clickResetCity");
                    // The context must be an Activity here, or the cast throws ClassCastException.
                    ResetCityActivity.launch((Activity) getContext(), channelInfo.channelId, channelInfo.name);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Relies on setItemData having stored a non-null host, since channel is dereferenced directly.
     */
    private ChannelInfo2 findCity(NewsListHost channel) {
        String channelId = channel.getChannelId();
        return GlobalDataCache.getInstance().getUserData().getChannel(
                channelId, CommonBusinessModule.getInstance().deviceToken);
    }
}

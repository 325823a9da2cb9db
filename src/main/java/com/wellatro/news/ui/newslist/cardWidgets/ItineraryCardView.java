/*
 * Shows an itinerary note with its text, date, location and a relative day label, and opens the
 * note's URL in a web view on tap. The night or day layout is chosen once, at construction.
 * setItemData stores the host, accepts only PlaceNote items, looks up the views once and rebinds
 * them. A click opens the web page when there is a URL, then logs a card action and sends two
 * reports.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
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
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.ActionLogger;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.DateFormatter;
import unnamed.DisplayUtil;
import unnamed.ActionReporter;
import unnamed.PlaceNote;
import unnamed.NewsListHost;
import unnamed.NightModeManager;
import unnamed.ReportTracker;

@NBSInstrumented
public class ItineraryCardView extends LinearLayout implements View.OnClickListener {
    public boolean initialized = false;

    private TextView textView = null;
    private TextView dateView = null;
    private TextView locationView = null;
    private TextView timeDiffView = null;

    private NewsListHost itemContext = null;
    private PlaceNote cardData = null;

    /**
     * Card position used for card-action logging. It stays 42 unless a caller assigns it.
     */
    public int position = 42;

    public ItineraryCardView(Context context) {
        this(context, null);
    }

    public ItineraryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItineraryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Night mode is read only here, so after a mode change a new view is needed to get the
        // other layout.
        if (NightModeManager.getInstance().isNightMode())
            LayoutInflater.from(context).inflate(R.layout.card_itinerary_nt, this);
        else
            LayoutInflater.from(context).inflate(R.layout.card_itinerary, this);
    }

    private void findViews() {
        if (!initialized) {
            initialized = true;
            textView = (TextView) findViewById(R.id.card_itinerary_text);
            dateView = (TextView) findViewById(R.id.card_itinerary_date);
            locationView = (TextView) findViewById(R.id.card_itinerary_location);
            timeDiffView = (TextView) findViewById(R.id.card_itinerary_time_diff);
            textView.setTextSize(DisplayUtil.unscaleFont(15));
            dateView.setTextSize(DisplayUtil.unscaleFont(13));
            locationView.setTextSize(DisplayUtil.unscaleFont(13));
            timeDiffView.setTextSize(DisplayUtil.unscaleFont(13));
            // The listener is registered only on the first findViews call, so clicks do nothing
            // until a PlaceNote has been bound.
            setOnClickListener(this);
        }
    }

    public void setItemData(NewsListHost host, NewsItem data) {
        itemContext = host;
        if (data instanceof PlaceNote) {
            cardData = (PlaceNote) data;

            findViews();
            bindData();
        }
    }

    private void bindData() {
        if (cardData != null) {
            if (TextUtils.isEmpty(cardData.text))
                textView.setVisibility(View.INVISIBLE);
            else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(cardData.text);
            }

            // An empty date hides its view even though placeholder text is set. An empty location
            // below stays visible with the same placeholder.
            if (TextUtils.isEmpty(cardData.date)) {
                dateView.setVisibility(View.INVISIBLE);
                dateView.setText("暂无");
            } else {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(DateFormatter.formatDate(cardData.date));
            }

            if (TextUtils.isEmpty(cardData.location)) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText("暂无");
            } else {
                locationView.setVisibility(View.VISIBLE);
                String tempString = cardData.location;
                // Locations over 30 characters keep their first 30 characters plus "...".
                int limit = 30;
                if (tempString.length() > limit) {
                    tempString = tempString.substring(0, limit) + "...";
                }
                locationView.setText(tempString);
            }

            long timeDiff = DateFormatter.daysFromNow(cardData.date);
            // Only 0 to 5 days ahead get a label: 0 gives 今天, 1 gives 明天, and 2 to 5 give the
            // count plus 天后, so 3 shows 3天后. Past dates and dates more than 5 days ahead hide the
            // label.
            if (timeDiff >= 0L && timeDiff <= 5) {
                timeDiffView.setVisibility(View.VISIBLE);
                // 计算日期距离当前时间多少天，并显示出来
                String tempString = "";
                if (timeDiff >= 2L)
                    tempString = timeDiff + "天后";
                else if (timeDiff == 1L)
                    tempString = "明天";
                else if (timeDiff == 0L)
                    tempString = "今天";

                timeDiffView.setText(tempString);
            } else
                timeDiffView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);// 埋点
        // Without a URL the click opens nothing, but it still logs and reports.
        if (!TextUtils.isEmpty(cardData.url)) {
            HipuWebViewActivity.launchActivity(getContext(), cardData.url, cardData.impId, cardData.logMeta);
        }
        // The logging context comes from the clicked view, which is this card itself because the
        // card is its own listener.
        Context activity = v.getContext();

        if (activity != null && activity instanceof HipuBaseAppCompatActivity) {
            HipuBaseAppCompatActivity ba = (HipuBaseAppCompatActivity) activity;
            ActionLogger.logCardAction(ba.getPageEnumid(), position, cardData, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken, "detail");
        }

        ReportTracker.onEvent(getContext(), "clickIdolJourneyDetail");

        // Reports the click with the card's id, ctype, impId and displayType (as text) after the
        // page has been launched.
        ActionReporter fr = new ActionReporter(null);
        fr.setClickInfo(cardData.id, cardData.ctype, cardData.impId, String.valueOf(cardData.displayType));
        fr.dispatch();

        NBSEventTraceEngine.onClickEventExit();
    }
}

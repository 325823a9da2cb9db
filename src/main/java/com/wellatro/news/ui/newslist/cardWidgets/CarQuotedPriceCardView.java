/*
 * Shows up to three car price quotes from a CarQuotedPriceItem side by side, with dividers between
 * them. Each quote has a name, an optional description, a guide price and a lowest price.
 * setItemData is the entry point: it ignores anything that is not a CarQuotedPriceItem, then looks
 * up the child views into parallel arrays and fills them. The item's names, trans, guidePrices,
 * prices and urls lists are read at the same index, so each of the other lists must be at least as
 * long as names for every slot that is shown. Tapping a slot that has a URL reports the action and
 * opens that URL in the in-app web view activity.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.CarQuotedPriceItem;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.UserActionReporter;

public class CarQuotedPriceCardView extends LinearLayout {

    private CarQuotedPriceItem cardItem = null;

    /**
     * The slot views and their child views are parallel arrays indexed by slot 0 to 2.
     * dividerViews[i - 1] sits before slot i, so only two dividers exist.
     */
    private View[] carViews = new View[3];
    private TextView[] carNameViews = new TextView[3];
    private TextView[] carDescribeViews = new TextView[3];
    private TextView[] guidePriceViews = new TextView[3];
    private TextView[] lowestPriceViews = new TextView[3];
    private View[] dividerViews = new View[2];

    public CarQuotedPriceCardView(Context context) {
        super(context);
        initView(context);
    }

    public CarQuotedPriceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarQuotedPriceCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.car_offer_layout, this);
    }

    /**
     * Null input and other item types leave the card unchanged. On a match, the views are looked
     * up again on every call before binding.
     */
    public void setItemData(NewsItem item) {
        if (item != null && (item instanceof CarQuotedPriceItem)) {
            cardItem = (CarQuotedPriceItem) item;
            bindCarViews();
            bindItemData();
        }
    }

    private void bindCarViews() {
        carViews[0] = findViewById(R.id.car_one);
        carViews[1] = findViewById(R.id.car_two);
        carViews[2] = findViewById(R.id.car_three);
        dividerViews[0] = findViewById(R.id.middleDivider1);
        dividerViews[1] = findViewById(R.id.middleDivider2);
        // bindCarItem searches inside each slot because the three slots reuse the same child ids.
        for (int i = 0; i < carViews.length; i++) {
            bindCarItem(carViews[i], i);
        }
    }

    private void bindCarItem(View car, int index) {
        carNameViews[index] = (TextView) car.findViewById(R.id.car_name);
        carDescribeViews[index] = (TextView) car.findViewById(R.id.car_describe);
        guidePriceViews[index] = (TextView) car.findViewById(R.id.guide_price);
        lowestPriceViews[index] = (TextView) car.findViewById(R.id.lowest_price);
    }

    private void bindItemData() {
        // The number of names decides how many slots are shown. For example, two names show slots
        // 0 and 1 plus the divider before slot 1, and hide slot 2 and its divider. Names beyond
        // three are ignored, and with no names every slot is hidden.
        final int dataLen = cardItem.names.size();
        for (int i = 0, LEN = carViews.length; i < LEN; i++) {
            // Slot 0 has no divider before it, which is why i is checked before dividerViews[i -
            // 1] is touched.
            if (i >= dataLen) {
                carViews[i].setVisibility(View.GONE);
                if (0 != i) {
                    dividerViews[i - 1].setVisibility(View.GONE);
                }
            } else {
                carViews[i].setVisibility(View.VISIBLE);
                if (0 != i) {
                    dividerViews[i - 1].setVisibility(View.VISIBLE);
                }

                final String name = cardItem.names.get(i);
                carNameViews[i].setText(name);

                String describe = cardItem.trans.get(i);
                if (TextUtils.isEmpty(describe)) {
                    carDescribeViews[i].setVisibility(View.GONE);
                } else {
                    carDescribeViews[i].setVisibility(View.VISIBLE);
                    carDescribeViews[i].setText(describe);
                }

                String guidePrice = cardItem.guidePrices.get(i);
                if (TextUtils.isEmpty(guidePrice)) {
                    // An empty guide price still goes through the guide-price format string, with
                    // the default price string put in its place.
                    guidePriceViews[i].setText(String.format(getResources().getString(R.string.car_guide_price), getResources().getString(R.string.car_default_price)));
                } else {
                    guidePriceViews[i].setText(String.format(getResources().getString(R.string.car_guide_price), guidePrice));
                }

                String lowestPrice = cardItem.prices.get(i);
                if (TextUtils.isEmpty(lowestPrice)) {
                    // An empty lowest price shows the default price string on its own, without the
                    // format wrapper.
                    lowestPriceViews[i].setText(R.string.car_default_price);
                } else {
                    lowestPriceViews[i].setText(lowestPrice);
                }

                // The URL is captured for each slot, and every bind replaces the listener, so a
                // rebound slot opens the new item's URL.
                final String url = cardItem.urls.get(i);
                carViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // A tap on a slot with an empty URL does nothing beyond the trace events.
                        if (!TextUtils.isEmpty(url)) {
                            Entity entity = new Entity();
                            // The report carries the device token and the push token as the group
                            // ids, along with the card item's page id.
                            entity.groupId = CommonBusinessModule.getInstance().deviceToken;
                            entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
                            entity.url = url;
                            entity.actionId = "list";
                            entity.pageId = cardItem.pageId;
                            UserActionReporter.reportEntity701(38, 77, entity);

                            HipuWebViewActivity.launchActivity(getContext(), url, null, null);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

            }
        }
    }
}

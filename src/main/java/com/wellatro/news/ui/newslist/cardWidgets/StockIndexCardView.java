/*
 * Shows up to three stock index tiles from a NewsSection, plus an update description and an
 * optional entrance link. setItemData casts and stores the section, then calls initViews and
 * bindData. The first initViews call finds the views, wires the click listeners and may send the
 * impression report. A tap on a tile or on the entrance builds a ChannelInfo2 from that tile's
 * stock or from the entrance URL and reports the click. It then opens either a preview of a fixed
 * stock group or a stock channel screen.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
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
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.NewsItem;
import unnamed.NewsItem3;
import unnamed.NewsSection;
import unnamed.ReportTracker;
import unnamed.StockBinder;
import unnamed.UserActionReporter;

@NBSInstrumented
public class StockIndexCardView extends LinearLayout implements View.OnClickListener {
    public TextView indexName1, indexName2, indexName3;
    public TextView indexValue1, indexValue2, indexValue3;
    public TextView indexRate1, indexRate2, indexRate3;
    public TextView indexRatio1, indexRatio2, indexRatio3;
    public TextView updateDescText, optionalStockEntrance;
    public View entranceDivider;
    public LinearLayout indexLayout1, indexLayout2, indexLayout3;
    public boolean viewsInitialized = false;
    /**
     * Null until setItemData runs; initViews, bindData and onClick all read it.
     */
    NewsSection item = null;
    /**
     * Kept from the constructor and used to launch activities; onClick's stock path requires it to
     * be an Activity.
     */
    private Context context;
    public  int defaultStyle = 28;

    public StockIndexCardView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StockIndexCardView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    public StockIndexCardView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.stock_index_view, this);
    }

    /**
     * Besides finding the views, this sends the impression report, so it fires at most once per
     * view instance rather than once per bind. It reads item, so setItemData must assign item first.
     */
    private void initViews() {
        if (viewsInitialized) {
            return;
        }
        viewsInitialized = true;
        indexName1 = (TextView) findViewById(R.id.index_name1);
        indexName2 = (TextView) findViewById(R.id.index_name2);
        indexName3 = (TextView) findViewById(R.id.index_name3);

        indexValue1 = (TextView) findViewById(R.id.index_value1);
        indexValue2 = (TextView) findViewById(R.id.index_value2);
        indexValue3 = (TextView) findViewById(R.id.index_value3);

        indexRate1 = (TextView) findViewById(R.id.index_rate1);
        indexRate2 = (TextView) findViewById(R.id.index_rate2);
        indexRate3 = (TextView) findViewById(R.id.index_rate3);

        indexRatio1 = (TextView) findViewById(R.id.index_ratio1);
        indexRatio2 = (TextView) findViewById(R.id.index_ratio2);
        indexRatio3 = (TextView) findViewById(R.id.index_ratio3);

        indexLayout1 = (LinearLayout) findViewById(R.id.index1);
        indexLayout2 = (LinearLayout) findViewById(R.id.index2);
        indexLayout3 = (LinearLayout) findViewById(R.id.index3);

        updateDescText = (TextView) findViewById(R.id.updateDesc);
        optionalStockEntrance = (TextView) findViewById(R.id.optional_stock_entrance);
        entranceDivider = findViewById(R.id.entrance_divider);

        indexLayout1.setOnClickListener(this);
        indexLayout2.setOnClickListener(this);
        indexLayout3.setOnClickListener(this);
        optionalStockEntrance.setOnClickListener(this);

        // trigger 上报
        if (item != null) {
            // impid is added only when non-empty, while itemid and logmeta are always put, even
            // when null.
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(item.impId)) {
                values.put("impid", item.impId);
            }
            values.put("itemid", item.itemId);
            values.put("logmeta", item.logMeta);
            UserActionReporter.reportValues(3032, values);
            ReportTracker.onEvent(getContext(), "showStockIdxCard");
        }
    }

    /**
     * Passing null stores a null item. If that is the first call, initViews still sets
     * viewsInitialized, so this instance never sends the impression report.
     */
    public void setItemData(NewsItem data) {
        item = (NewsSection) data;
        initViews();
        bindData();
    }

    private void bindData() {
        if (item == null) return;
        // A non-null section must hold at least three entries. A null entry skips binding, so that
        // tile keeps whatever it showed before.
        NewsItem3 stock = item.items[0];
        if (stock != null) {
            StockBinder.bindStockWithBackground(indexName1, indexValue1, indexRate1, indexRatio1, indexLayout1, stock);
        }
        NewsItem3 stock2 = item.items[1];
        if (stock2 != null) {
            StockBinder.bindStockWithBackground(indexName2, indexValue2, indexRate2, indexRatio2, indexLayout2, stock2);
        }
        NewsItem3 stock3 = item.items[2];
        if (stock3 != null) {
            StockBinder.bindStockWithBackground(indexName3, indexValue3, indexRate3, indexRatio3, indexLayout3, stock3);
        }
        if (TextUtils.isEmpty(item.updateDesc)) {
            updateDescText.setVisibility(View.GONE);
        } else {
            updateDescText.setVisibility(View.VISIBLE);
            updateDescText.setText(item.updateDesc);
        }

        // The divider is shown and hidden together with the entrance, so it never appears alone.
        if (TextUtils.isEmpty(item.entranceUrl)) {
            optionalStockEntrance.setVisibility(GONE);
            entranceDivider.setVisibility(GONE);
        } else {
            optionalStockEntrance.setVisibility(VISIBLE);
            entranceDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * A tile whose stock is null leaves name and id null, and the non-empty check below then stops
     * any launch or report.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        String id = null;
        String name = null;
        String link = null;
        switch (v.getId()) {
            case R.id.index1:
                NewsItem3 stock = item.items[0];
                if (stock != null) {
                    name = stock.name;
                    id = stock.id;
                    link = stock.link;
                }
                break;
            case R.id.index2:
                NewsItem3 stock2 = item.items[1];
                if (stock2 != null) {
                    name = stock2.name;
                    id = stock2.id;
                    link = stock2.link;
                }
                break;
            case R.id.index3:
                NewsItem3 stock3 = item.items[2];
                if (stock3 != null) {
                    name = stock3.name;
                    id = stock3.id;
                    link = stock3.link;
                }
                break;
            case R.id.optional_stock_entrance:
                // The entrance puts its URL into name, which passes the non-empty check below and
                // is what isGroup then inspects.
                name = item.entranceUrl;
                break;
        }

        ChannelInfo2 channelInfo2 = new ChannelInfo2();
        channelInfo2.channelId = id;
        channelInfo2.name = name;
        channelInfo2.title = name;
        channelInfo2.link = link;
        // Either field is enough. Example: a tile with an empty name and id "000001" still reports
        // and launches.
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(id)) {
            // The group preview opens only for the entrance and only when isGroup accepts it. An
            // entrance URL that is not a group falls to the else branch, which opens the stock
            // screen with a null id and the URL as its name.
            if (v.getId() == R.id.optional_stock_entrance && ChannelInfo2.isGroup(channelInfo2)) {
                if (item != null) {
                    UserActionReporter.reportStockClick(17, 28,
                            item.sourceType, channelInfo2);
                }
                // Builds a placeholder group whose id and fromId both use ChannelGroup.groupKeyY,
                // with a fixed literal display name.
                ChannelGroup group = new ChannelGroup();
                group.groupId = ChannelGroup.groupKeyY;
                group.fromId = ChannelGroup.groupKeyY;
                group.groupType = "group_fake";
                group.name = "示例行情";
                group.type = "group";
                AppPreviewActivity.launchActivity(context, group);
            } else {
                if (item != null) {
                    UserActionReporter.reportStockClick(17, 28,
                            item.sourceType, channelInfo2);
                }
                // The stored context must be an Activity, or this cast throws ClassCastException.
                BookedChannelContentActivity.launchStockActivity((Activity) context, channelInfo2,
                        29, false);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

/*
 * Renders a feed card with three stock indices, an update note, an optional entrance divider and
 * up to three ranked stock names, and routes taps to a stock screen, a group preview or a dislike
 * menu. The host calls setItemData, which stores the host, the NewsSection and the position. It
 * then wires the views once and binds the section's fields on every call. The first bind also
 * sends an impression report, so data must be set before initViews runs. onClick and handleDislike
 * read the same data field, so both rely on setItemData having run first.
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
import unnamed.DislikeNewsRequest;
import unnamed.DislikePopupHelper;
import unnamed.LocalFavoriteDao;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsItem3;
import unnamed.NewsListHost;
import unnamed.NewsSection;
import unnamed.ReportTracker;
import unnamed.StockBinder;
import unnamed.UserActionReporter;
import unnamed.VideoPlayerManager;

@NBSInstrumented
public class StockIndexNewCardView extends LinearLayout implements View.OnClickListener {

    /**
     * Guards initViews so the view lookups, listener wiring and impression report happen only once
     * per view instance, even when the card is rebound to new data.
     */
    public boolean initialized = false;
    public int cardType = 28;
    NewsSection data = null;
    protected NewsListHost callback = null;
    /**
     * List position sent with a dislike request in handleDislike; it stays 1 until setItemData
     * supplies one.
     */
    protected int position = 1;
    public View container;
    public TextView indexName1;
    public TextView indexName2;
    public TextView indexName3;
    public TextView indexValue1;
    public TextView indexValue2;
    public TextView indexValue3;
    public TextView indexRate1;
    public TextView indexRate2;
    public TextView indexRate3;
    public TextView indexRatio1;
    public TextView indexRatio2;
    public TextView indexRatio3;
    public LinearLayout indexLayout1;
    public LinearLayout indexLayout2;
    public LinearLayout indexLayout3;
    public TextView rankStock1;
    public TextView rankStock2;
    public TextView rankStock3;
    public TextView updateDesc;
    public View entranceDivider;
    public View toggleButton;
    /**
     * Context captured at inflation; onClick casts it to Activity to launch the stock screen, so
     * that path needs the card to be built with an Activity context.
     */
    private Context context;

    public StockIndexNewCardView(Context context) {
        this(context, null);
    }

    public StockIndexNewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StockIndexNewCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Inflates with this view as root, so every later findViewById resolves within the card's own
     * children.
     */
    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.stock_index_new_view, this);
    }

    private void initViews() {
        if (!initialized) {
            initialized = true;
            this.container = findViewById(R.id.stock_index_container);
            this.indexName1 = (TextView) findViewById(R.id.index_name1);
            this.indexName2 = (TextView) findViewById(R.id.index_name2);
            this.indexName3 = (TextView) findViewById(R.id.index_name3);
            this.indexValue1 = (TextView) findViewById(R.id.index_value1);
            this.indexValue2 = (TextView) findViewById(R.id.index_value2);
            this.indexValue3 = (TextView) findViewById(R.id.index_value3);
            this.indexRate1 = (TextView) findViewById(R.id.index_rate1);
            this.indexRate2 = (TextView) findViewById(R.id.index_rate2);
            this.indexRate3 = (TextView) findViewById(R.id.index_rate3);
            this.indexRatio1 = (TextView) findViewById(R.id.index_ratio1);
            this.indexRatio2 = (TextView) findViewById(R.id.index_ratio2);
            this.indexRatio3 = (TextView) findViewById(R.id.index_ratio3);
            this.indexLayout1 = (LinearLayout) findViewById(R.id.index1);
            this.indexLayout2 = (LinearLayout) findViewById(R.id.index2);
            this.indexLayout3 = (LinearLayout) findViewById(R.id.index3);
            this.rankStock1 = (TextView) findViewById(R.id.rank_stock1);
            this.rankStock2 = (TextView) findViewById(R.id.rank_stock2);
            this.rankStock3 = (TextView) findViewById(R.id.rank_stock3);
            this.updateDesc = (TextView) findViewById(R.id.updateDesc);
            this.entranceDivider = findViewById(R.id.entrance_divider);
            this.toggleButton = findViewById(R.id.btnToggle);
            this.container.setOnClickListener(this);
            this.indexLayout1.setOnClickListener(this);
            this.indexLayout2.setOnClickListener(this);
            this.indexLayout3.setOnClickListener(this);
            this.toggleButton.setOnClickListener(this);
            // The impression report uses the data assigned by setItemData just before this call.
            // impid is added only when it is non-empty, while itemid and logmeta are always put.
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(this.data.impId)) {
                values.put("impid", data.impId);
            }
            values.put("itemid", data.id);
            values.put("logmeta", data.logMeta);
            UserActionReporter.reportValues(3032, values);
            ReportTracker.onEvent(this.getContext(), "showStockIdxCard");
        }
    }

    /**
     * The order matters: initViews reads data for its one-time impression report, and bindData
     * writes into the views that initViews looks up.
     */
    public void setItemData(NewsListHost callback, NewsItem itemData, int pos) {
        this.callback = callback;
        data = (NewsSection) itemData;
        position = pos;
        initViews();
        bindData();
    }

    private void bindData() {
        if (data != null) {
            // Assumes indices has at least three slots. Each non-null entry fills one row of name,
            // value, rate and ratio; a null entry leaves that row showing whatever it held before.
            NewsItem3 newsItem = data.indices[0];
            if (newsItem != null) {
                StockBinder.bindStockWithTextColor(indexName1, indexValue1, indexRate1, indexRatio1, newsItem);
            }
            newsItem = data.indices[1];
            if (newsItem != null) {
                StockBinder.bindStockWithTextColor(indexName2, indexValue2, indexRate2, indexRatio2, newsItem);
            }
            newsItem = data.indices[2];
            if (newsItem != null) {
                StockBinder.bindStockWithTextColor(indexName3, indexValue3, indexRate3, indexRatio3, newsItem);
            }
            if (TextUtils.isEmpty(data.updateDesc)) {
                this.updateDesc.setVisibility(View.GONE);
            } else {
                this.updateDesc.setVisibility(View.VISIBLE);
                this.updateDesc.setText(data.updateDesc);
            }
            // The divider only shows whether an entrance link exists; the container tap in onClick
            // uses the same entranceUrl as its target.
            if (TextUtils.isEmpty(data.entranceUrl)) {
                this.entranceDivider.setVisibility(View.GONE);
            } else {
                entranceDivider.setVisibility(View.VISIBLE);
            }
            // Fills up to three rank labels from the array. With two entries, for example,
            // rankStock1 and rankStock2 are set and rankStock3 keeps its previous text. A null
            // array changes none of them.
            final String[] rankStockList = data.rankStocks;
            if (rankStockList != null) {
                int leng = rankStockList.length;
                if (leng > 0) {
                    this.rankStock1.setText(rankStockList[0]);
                }
                if (leng > 1) {
                    this.rankStock2.setText(rankStockList[1]);
                }
                if (leng > 2) {
                    this.rankStock3.setText(rankStockList[2]);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // impid and link collect the target for the tapped view. For an index row they come from
        // that entry's channelId and name; for the container impid is entranceUrl and link stays
        // null.
        String link = null;
        String impid = null;
        String logMata = null;
        switch (view.getId()) {
            case R.id.btnToggle:
                // The toggle leaves impid and link null, so after the menu opens the navigation
                // block below is skipped.
                this.showToggleMenu(toggleButton.getRootView(), toggleButton);
                break;
            case R.id.index1:
                NewsItem3 newsItem = data.indices[0];
                if (newsItem != null) {
                    impid = newsItem.channelId;
                    link = newsItem.name;
                    logMata = newsItem.logMeta;
                }
                break;
            case R.id.index2:
                newsItem = data.indices[1];
                if (newsItem != null) {
                    impid = newsItem.channelId;
                    link = newsItem.name;
                    logMata = newsItem.logMeta;
                }
                break;
            case R.id.index3:
                newsItem = data.indices[2];
                if (newsItem != null) {
                    impid = newsItem.channelId;
                    link = newsItem.name;
                    logMata = newsItem.logMeta;
                }
                break;
            case R.id.stock_index_container:
                impid = data.entranceUrl;
                break;
        }
        ChannelInfo2 channelInfo = new ChannelInfo2();
        channelInfo.name = link;
        channelInfo.channelId = impid;
        channelInfo.fromId = impid;
        channelInfo.meta = logMata;
        // Navigation happens only when a target was found. A null index entry, or a container tap
        // with an empty entranceUrl, does nothing more.
        if (!TextUtils.isEmpty(impid) || !TextUtils.isEmpty(link)) {
            // A container tap whose channel info passes ChannelInfo2.isGroup opens a fixed group
            // channel preview. Every other target goes to launchStockActivity, and both paths
            // first report the page entity when data is present.
            if (view.getId() == R.id.stock_index_container && ChannelInfo2.isGroup(channelInfo)) {
                if (data != null) {
                    UserActionReporter.reportPageEntity(17, 28, data.reportMeta, channelInfo);
                }
                ChannelGroup channel = new ChannelGroup();
                channel.groupId = ChannelGroup.groupKeyY;
                channel.fromId = ChannelGroup.groupKeyY;
                channel.groupType = "group_fake";
                channel.name = "\u793a\u4f8b\u80a1\u7968";
                channel.type = "group";
                AppPreviewActivity.launchActivity(context, channel);
            } else {
                if (data != null) {
                    UserActionReporter.reportPageEntity(17, 28, data.reportMeta, channelInfo);
                }
                BookedChannelContentActivity.launchStockActivity((Activity) context, channelInfo, 29, false);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows the dislike popup for this card's data, anchored at the toggle button. When the popup
     * reports feedback, the inverted result is passed to handleDislike.
     */
    protected void showToggleMenu(View parent, View anchor) {
        DislikePopupHelper m = new DislikePopupHelper(getContext(), data);
        m.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean result) {
                handleDislike(!result);
            }
        });
        m.show(parent, anchor);
    }

    /**
     * Always removes the item on the device: it is deleted from the local favorite store and
     * recorded as deleted in the global cache, playback is released, and the host is told to
     * update the view tagged with the item id. A dislike request carrying id, source, position and
     * log metadata is sent only when positive is true.
     */
    protected void handleDislike(boolean positive) {
        LocalFavoriteDao.deleteItem(data);

        if (positive) {
            DislikeNewsRequest d = new DislikeNewsRequest(null);
            d.dislikeNews(data.id, data.fromId, position, -1, false, null, data.logMeta, data.impId);
            d.dispatch();
        }

        GlobalDataCache.getInstance().addDeletedDoc(data);
        VideoPlayerManager.getInstance().onRelease();
        callback.showViewWithTag(this, data.id);
    }
}

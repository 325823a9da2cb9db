/*
 * Builds a stock quote card whose listeners are wired during construction and whose data arrives
 * later through setItemData. Each constructor inflates the layout, looks up all views, reads the
 * page enum id and then registers listeners. setItemData stores the StockQuote and its channel,
 * and both click paths read these fields. A tap on the card or the more-info text logs action 300
 * and opens the stock page. A tap on an unselected subscribe button logs action 301 and asks
 * ChannelManager to add the channel. Before logging, both paths call resolveChannel, which
 * rewrites channel.channelId.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.widget.YdProgressButton;

import unnamed.ActionLogger;
import unnamed.GlobalDataCache;
import unnamed.CommonBusinessModule;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.StockQuote;
import unnamed.AppToast;

/**
 * Stock quote card: shows price fields from a StockQuote, opens the stock page on tap, and adds the
 * stock's channel to the user's booked channels.
 */
public class InputStockCardView extends FrameLayout {
    private StockQuote stockData;
    private ChannelInfo2 channel;
    private ChannelManager.ChannelResultListener addListener; // ChannelManager holds it weakly: kept till the answer comes
    /**
     * Stays 0 when the context is not a HipuBaseAppCompatActivity. It is read once at inflation,
     * so it reflects the activity the view was created in.
     */
    private int pageEnumId = 0;

    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView lastPxView;
    private ImageView stateIcon;
    private TextView pxChgView;
    private TextView pxChgRatioView;
    private TextView updateTimeView;

    private TextView openPxView;
    private TextView highPxView;
    private TextView tradeVolumeView;
    private TextView closePxView;
    private TextView lowPxView;
    private TextView tradeValueView;

    private TextView moreInfoView;
    private YdProgressButton subscribeButton;

    public InputStockCardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public InputStockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public InputStockCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Passing true attaches the inflated layout to this FrameLayout, which is the layout
        // findViews then searches.
        LayoutInflater.from(context).inflate(R.layout.card_input_stock, this, true);
        // The order matters: bindListeners dereferences moreInfoView and subscribeButton, and
        // findViews is what sets them.
        findViews();
        readPageEnumId();
        bindListeners();
    }

    private void findViews() {
        stockNameView = (TextView) findViewById(R.id.stock_name);
        stockCodeView = (TextView) findViewById(R.id.stock_code);
        lastPxView = (TextView) findViewById(R.id.stock_last_px);
        stateIcon = (ImageView) findViewById(R.id.stock_state);
        pxChgView = (TextView) findViewById(R.id.stock_px_chg);
        pxChgRatioView = (TextView) findViewById(R.id.stock_px_chg_ratio);
        updateTimeView = (TextView) findViewById(R.id.stock_update_time);
        openPxView = (TextView) findViewById(R.id.stock_open_px_value);
        highPxView = (TextView) findViewById(R.id.stock_high_px_value);
        tradeVolumeView = (TextView) findViewById(R.id.stock_trade_volume_Value);
        closePxView = (TextView) findViewById(R.id.stock_close_px_value);
        lowPxView = (TextView) findViewById(R.id.stock_low_px_value);
        tradeValueView = (TextView) findViewById(R.id.stock_trade_value);
        moreInfoView = (TextView) findViewById(R.id.get_more_stock_info);
        subscribeButton = (YdProgressButton) findViewById(R.id.stock_subscribe);
    }

    private void readPageEnumId() {
        if (getContext() instanceof HipuBaseAppCompatActivity)
            pageEnumId = ((HipuBaseAppCompatActivity) getContext()).getPageEnumid();
    }

    private void bindListeners() {
        // The whole card and the more-info text trigger the same action.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openStockPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        moreInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openStockPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        subscribeButton.setOnButtonClickListener(new YdProgressButton.ButtonClickListener() {
            @Override
            public void onSelectedClick(View v) {
                // Already added to my optional stocks
            }

            @Override
            public void onUnselectedClick(View v) {
                // Both taps are ignored until setItemData has supplied a StockQuote with a non-null
                // channel.
                if (stockData != null && channel != null) {
                    // Must run before logging and booking so channel.channelId holds the resolved local
                    // id, not a stale one.
                    resolveChannel();
                    new ActionLogger.ActionLogBuilder(301)
                            .page(pageEnumId).card(89).channelId(channel.channelId).fromId(channel.fromId).send();
                    // start shows the button's progress state, which lasts until the
                    // ChannelManager callback ends it.
                    subscribeButton.start();
                    // The channel is booked under the source name bookedChannelContentActivity.
                    // Result 0 calls finishLoading and shows the success toast; any other result
                    // calls stopLoading with no toast.
                    ChannelManager.getInstance().addChannel(channel, "bookedChannelContentActivity", addListener = new ChannelManager.ChannelResultListener() {
                        @Override
                        public void onChannelResult(int result, ChannelInfo2 channelInfo) {
                            if (result == 0) {
                                subscribeButton.finishLoading();
                                AppToast.showToastRes(R.string.option_stock_added_success, true);
                            } else {
                                subscribeButton.stopLoading();
                            }
                        }
                    });
                }
            }
        });
    }

    private void openStockPage() {
        // Needs a fromId or a name to open the page; resolveChannel then fills channel.channelId from
        // fromId.
        if (channel != null && (!TextUtils.isEmpty(channel.fromId) || (!TextUtils.isEmpty(channel.name)))) {
            resolveChannel();
            new ActionLogger.ActionLogBuilder(300)
                    .page(pageEnumId).card(89).channelId(channel.fromId).fromId(channel.channelId).send();
            // The cast requires the view's context to be an Activity. The stock page is opened
            // with type 29.
            BookedChannelContentActivity.launchStockActivity((Activity) getContext(), channel,
                    29, true);
        }
    }

    /**
     * Items that are not StockQuote are ignored and the previous binding stays on screen.
     */
    public void setItemData(NewsListHost host, NewsItem item) {
        if (item instanceof StockQuote) {
            stockData = (StockQuote) item;
            channel = stockData.channel;
            stockNameView.setText(stockData.securityName);
            // The code is wrapped in parentheses, so a code of 600000 shows as (600000).
            stockCodeView.setText("(" + stockData.securityCode + ")");
            lastPxView.setText(stockData.lastPx); // 现价
            pxChgView.setText(stockData.pxChg);
            pxChgRatioView.setText(stockData.pxChgRatio);
            updateTimeView.setText(stockData.updateTime);
            openPxView.setText(stockData.openPx);
            highPxView.setText(stockData.highPx);
            tradeVolumeView.setText(stockData.tradeVolume);
            // The field shown as the close price is preClosePx.
            closePxView.setText(stockData.preClosePx);
            lowPxView.setText(stockData.lowPx);
            tradeValueView.setText(stockData.tradeValue);
            // Direction is read from the sign of the change text. For example, "-0.35" picks the
            // down colour and arrow, while "0.00", "+1.20" or null take the up branch.
            String pxChg = stockData.pxChg; // 涨跌额
            // A halted stock takes priority over the sign. Its arrow is set to INVISIBLE, which
            // keeps the arrow's layout space.
            if (stockData.tradingHalted) { // 停牌
                int color = getResources().getColor(R.color.optional_stock_halt);
                lastPxView.setTextColor(color);
                pxChgView.setTextColor(color);
                pxChgRatioView.setTextColor(color);
                stateIcon.setVisibility(INVISIBLE);
            } else if (pxChg != null && pxChg.startsWith("-")) { // 跌了
                int color = getResources().getColor(R.color.optional_stock_down);
                lastPxView.setTextColor(color);
                pxChgView.setTextColor(color);
                pxChgRatioView.setTextColor(color);
                stateIcon.setImageResource(R.drawable.stock_down_big);
                stateIcon.setVisibility(VISIBLE);
            } else { // 涨了或者没涨没跌
                int color = getResources().getColor(R.color.optional_stock_up);
                lastPxView.setTextColor(color);
                pxChgView.setTextColor(color);
                pxChgRatioView.setTextColor(color);
                stateIcon.setImageResource(R.drawable.stock_up_big);
                stateIcon.setVisibility(VISIBLE);
            }
            // The selected state is recomputed on every bind, so a rebound view does not keep the
            // previous stock's state.
            if (ChannelManager.getInstance().isChannelFollowed(channel)) {
                subscribeButton.setSelected(true);
            } else {
                subscribeButton.setSelected(false);
            }
            // A null channel keeps the button visible. The button is hidden only when a non-null
            // channel fails isBookable, and it then keeps its space.
            if (channel != null && !ChannelInfo2.isBookable(channel)) {
                subscribeButton.setVisibility(INVISIBLE);
            } else {
                subscribeButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Looks up the user's channel by fromId within the device-token group. If one is found, its
     * channelId is copied into this channel; otherwise fromId itself becomes the channelId. The
     * channel is changed in place, and it is the same object as stockData.channel, so the
     * StockQuote sees the change too.
     */
    private void resolveChannel() {
        ChannelInfo2 mc = GlobalDataCache.getInstance().getUserData().findChannelByFromId(channel.fromId, CommonBusinessModule.getInstance().deviceToken);
        if (mc != null) {
            channel.channelId = mc.channelId;
        } else {
            channel.channelId = channel.fromId;
        }
    }
}

/*
 * Shows a third-party quote page for one stock, named by code, market and type, and lets the user
 * add it as a subscribed channel. onCreate reads those three values from saved state or the
 * intent, then asks StockInfoApi for the stock record. A successful reply fills the title, loads
 * the record's URL into the embedded web fragment and reveals the subscribe button. The button's
 * unselected click adds the channel through ChannelManager and, on success, posts a
 * FlaggedKeyValueEvent. Back first walks the web page history before closing the screen.
 */
package com.wellatro.news.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.widget.YdProgressButton;

import org.greenrobot.eventbus.EventBus;

import unnamed.CommonBusinessModule;
import unnamed.StockInfoApi;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.FlaggedKeyValueEvent;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.ChannelManager;
import unnamed.ToastUtils;

/**
 * 展示第三方行情详情controller
 */
public class StockThirdPartyInfoActivity extends HipuBaseAppCompatActivity {

    private ChannelInfo2 stock;
    private String stockCode;
    private String stockMarket;
    private String stockType;
    private TextView titleView;
    private ProgressBar loadingBar;
    private YdProgressButton subscribeButton;
    /**
     * Registered with addTaskToList when the request starts and removed in onDestroy.
     */
    StockInfoApi dataTask;
    private YdWebViewFragment webFragment;
    private Toolbar toolbar;
    private ChannelManager.ChannelResultListener addListener; // ChannelManager holds it weakly: kept till the answer comes

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_third_party_layout);
        webFragment = (YdWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);
        loadingBar = (ProgressBar) findViewById(R.id.stock_load);
        subscribeButton = (YdProgressButton) findViewById(R.id.subscribeBtn);
        titleView = (TextView) findViewById(R.id.title_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Hidden until a successful reply, because its selected state depends on the fetched stock
        // record.
        subscribeButton.setVisibility(View.GONE);
        // Must run before requestStockInfo, which sends stockCode, stockMarket and stockType as
        // they are at that moment.
        loadArguments(savedInstanceState);
        requestStockInfo();
    }

    private void loadArguments(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated screen uses the values written by
        // onSaveInstanceState; a missing key leaves the field null.
        if (savedInstanceState != null) {
            stockCode = savedInstanceState.getString("stock_code");
            stockMarket = savedInstanceState.getString("stock_market");
            stockType = savedInstanceState.getString("stock_type");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                stockCode = intent.getStringExtra("stock_code");
                stockMarket = intent.getStringExtra("stock_market");
                stockType = intent.getStringExtra("stock_type");
            }
        }
    }

    private void requestStockInfo() {
        // The bar is hidden again in both onResponse and onCancel, so every ending of the request
        // clears it.
        loadingBar.setVisibility(View.VISIBLE);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                loadingBar.setVisibility(View.GONE);
                if (result instanceof StockInfoApi) {
                    StockInfoApi api = (StockInfoApi) result;
                    if (!api.getResponseStatus().isSuccess()) {
                        int code = api.getResponseStatus().getCode();
                        // On failure a toast appears only for status codes 4 and 3; any other
                        // failure code shows nothing and leaves the screen as it is.
                        if (code == 4 || code == 3) {
                            if (api.getResponseStatus().getCode() > 699) {
                                ToastUtils.showServerError(code);
                            } else {
                                ToastUtils.showNetworkError();
                            }
                        }
                    } else {
                        // A successful reply with no stock record changes nothing, so the title
                        // stays empty and the button stays hidden.
                        stock = api.getStockInfo();
                        if (stock != null) {
                            String name = stock.name;
                            if (!TextUtils.isEmpty(stock.market) && !TextUtils.isEmpty(stock.stockCode)) {
                                // For example, name "ABC", market "sh" and code "600000" give the
                                // title "ABC(sh600000)"; if either market or code is empty only
                                // the name is shown.
                                name = name + "(" + stock.market + stock.stockCode + ")";
                            }
                            titleView.setText(name);
                            webFragment.loadUrl(stock.url);
                            updateSubscribeButton();
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                loadingBar.setVisibility(View.GONE);
            }
        };

        dataTask = new StockInfoApi(callback, stockCode, stockMarket, stockType);
        addTaskToList(dataTask);
        dataTask.execute();
    }

    private void updateSubscribeButton() {
        // The selected state comes from whether the cached user data already holds this channel
        // for the current device token.
        if (GlobalDataCache.getInstance().getUserData().containsChannel(stock, CommonBusinessModule.getInstance().deviceToken)) {
            subscribeButton.setSelected(true);
        } else {
            subscribeButton.setSelected(false);
        }
        subscribeButton.setVisibility(View.VISIBLE);
        subscribeButton.setOnButtonClickListener(new YdProgressButton.ButtonClickListener() {
            @Override
            public void onSelectedClick(View v) {
            }

            @Override
            public void onUnselectedClick(View v) {
                subscribeButton.start();
                ChannelManager.getInstance().addChannel(stock, "StockThirdPartyInfoActivity",
                        addListener = new ChannelManager.ChannelResultListener() {
                            @Override
                            public void onChannelResult(int result, ChannelInfo2 channel) {
                                // The reply can arrive after the user has left, so views and
                                // toasts are skipped once the activity is finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                // 0 means the add succeeded: the button ends loading, and the
                                // event carries the channel id and name with true so listeners can
                                // mark it added; any other result only stops the spinner.
                                if (result == 0) {
                                    subscribeButton.finishLoading();
                                    EventBus.getDefault().post(new FlaggedKeyValueEvent(stock.channelId, stock.name, true));
                                    ToastUtils.showToastRes(R.string.has_optional_stock_added, true);
                                } else {
                                    subscribeButton.stopLoading();
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_stock_subscribe;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("stock_code", stockCode);
        outState.putString("stock_market", stockMarket);
        outState.putString("stock_type", stockType);
        // The persistable overload also comes here, and loadArguments reads the keys back from
        // the Bundle passed to onCreate.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dataTask is always set in onCreate before this runs, so the same task registered there
        // is removed here.
        removeTaskFromList(dataTask);
    }

    /**
     * The extra keys must match those read in loadArguments and written in onSaveInstanceState.
     */
    public static void launchActivity(Context context, String stockCode, String stockMarket, String stockType) {
        Intent intent = new Intent(context, StockThirdPartyInfoActivity.class);
        intent.putExtra("stock_code", stockCode);
        intent.putExtra("stock_market", stockMarket);
        intent.putExtra("stock_type", stockType);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the web fragment has history, back goes to the previous page and the activity
        // stays open.
        if(webFragment.canGoBack()){
            webFragment.goBack();
            return;
        }
        super.onBackPressed();
    }
}

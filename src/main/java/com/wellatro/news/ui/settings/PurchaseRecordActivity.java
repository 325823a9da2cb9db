/*
 * Lists the audio albums the user has bought in a pull-to-refresh list and opens an album's detail
 * page when a card is tapped. onCreate sets up the views, then loadRecords starts a
 * QueryAllOrdersRequest and disables pulling. ordersCallback ends the refresh, hides the loading
 * animation, fills the adapter or shows the empty view, and turns pull-from-start back on. The
 * records field keeps the latest successful result and is read by refreshAdapter and the item
 * click listener. The empty view's button leads to a channel through openChannel.
 */
package com.wellatro.news.ui.settings;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.payfm.PayFmAlbumDetailActivity;
import com.wellatro.nightmode.widget.YdButton;

import java.util.List;

import org.json.JSONObject;

import unnamed.OrderCallback;
import unnamed.QueryAllOrdersRequest;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.AudioArticle;
import unnamed.FmCoverListAdapter;
import unnamed.ThemeManager;

public class PurchaseRecordActivity extends HipuBaseAppCompatActivity {
    private View emptyView;
    private YdButton emptyButton;
    /**
     * Shown by initViews and hidden by both callback paths, so it stays up until the first request
     * answers.
     */
    private View loadingView = null;

    private PullToRefreshListView recordList;
    private FmCoverListAdapter adapter;
    /**
     * Null until a successful response arrives; replaced on every success, including with null or
     * an empty list.
     */
    private List<AudioArticle> records = null;

    /**
     * List positions are offset by one against records, e.g. the first card at position 1 opens
     * records.get(0); clicks rely on records holding the list the adapter shows.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the pull-to-refresh header
            PayFmAlbumDetailActivity.launchActivity(PurchaseRecordActivity.this, records.get(position - 1).audioSrc, records.get(position - 1).docId);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the empty view's button is registered with this listener, so other ids fall
            // through without action.
            switch (v.getId()) {
                case R.id.empty_button:
                    openChannel();
                    break;
            }
        }
    };

    OrderCallback<QueryAllOrdersRequest> ordersCallback = new OrderCallback<QueryAllOrdersRequest>() {
        @Override
        public void onSuccess(QueryAllOrdersRequest request, JSONObject response) {
            if (request instanceof QueryAllOrdersRequest) {
                recordList.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                // Both the transport status and the API result must report success; any other
                // outcome shows the empty view but leaves the adapter's old items in place.
                if (request.getRequestStatus().isSuccessful() && request.getApiResult().isSuccessful()) {
                    records = request.getRecords();
                    // A null or zero-length record list counts as empty: the adapter drops its
                    // previous items and the empty view appears.
                    if (records != null && records.size() > 0) {
                        // Code 2 hides the empty view before the new items are loaded into the
                        // adapter.
                        updateEmptyState(2);
                        refreshAdapter();
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        updateEmptyState(1);
                    }
                } else {
                    updateEmptyState(1);
                }
            }
            // Runs whether or not the request type matched, undoing the DISABLED mode set by
            // loadRecords so the user can pull again.
            recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        @Override
        public void onFailure(QueryAllOrdersRequest request, int status, String msg) {
            // Any failure ends the spinner and shows the empty view, keeping earlier adapter
            // items.
            recordList.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            updateEmptyState(1);
            recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "uiPurchaseRecord";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        setTitleText(getString(R.string.purchase_record_title));

        // initViews must run first, because loadRecords and the callback use recordList,
        // loadingView, emptyView and adapter, which it assigns.
        initViews();
        loadRecords();
    }

    private void initViews() {
        adapter = new FmCoverListAdapter(this, R.layout.card_fm_pay_audio);
        emptyView = findViewById(R.id.empty_view);
        emptyButton = (YdButton) findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(clickListener);
        recordList = (PullToRefreshListView) findViewById(R.id.lsv_purchase_record);
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads the whole order list; pulling stays disabled until the callback
                // answers.
                loadRecords();
            }
        });
        recordList.getRefreshableView().setOnItemClickListener(itemClickListener);
        // Only the header loading layout (start true, end false) is styled, matching the
        // pull-from-start mode the list uses.
        LoadingLayoutProxy mProxy =
                (LoadingLayoutProxy) recordList.getLoadingLayoutProxy(true, false);
        if (ThemeManager.getInstance().isNightMode()) {
            // Night mode uses a lighter grey, 177 - 5 = 172 per channel, against 119 in day mode.
            mProxy.setHeaderTextColor(Color.rgb(177 - 5, 177 - 5, 177 - 5));
        } else {
            mProxy.setHeaderTextColor(Color.rgb(119, 119, 119));
        }
        mProxy.setColor(getResources().getColor(R.color.navi_tab_color_h));
        recordList.setAdapter(adapter);
        loadingView = findViewById(R.id.loadingAnimation);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the channel when the user has booked it; otherwise falls back to a search list for
     * the same channel id.
     */
    private void openChannel() {
        ChannelInfo2 channel = GlobalDataCache.getInstance().findChannel("t19189", "g90");
        if (channel != null && channel.booked) {
            BookedChannelContentActivity.launch(this, channel, 1);
        } else {
            ContentListActivity.launchForSearch(this, new ChannelInfo2("t19189", "电台", "category", null), 4, "电台", true);
        }

    }

    /**
     * Replaces rather than appends: the adapter is emptied before the full record list is added,
     * so a refresh never duplicates cards.
     */
    private void refreshAdapter() {
        if (records != null) {
            adapter.clear();
            adapter.addItems(records);
        }
    }

    private void loadRecords() {
        // setRefreshing shows the header spinner before the request is sent; switching to DISABLED
        // afterwards keeps a second pull from starting an overlapping request.
        recordList.setRefreshing();
        new QueryAllOrdersRequest(ordersCallback).execute();
        recordList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 1 shows the empty view; 2 and every other value hide it.
     */
    private void updateEmptyState(int state) {
        if (state == 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a horizontally scrolling recommendation row with a change-batch button, driven by a
 * WellatroHaoContract presenter. setPresenter must run before setItemData, because it creates the
 * RecommendAdapter and gives it the presenter and the batch callback. setItemData then looks up
 * the views, attaches that adapter and passes the item to both the presenter and the adapter. The
 * adapter calls back through refreshListener to enable or disable the change-batch control and to
 * scroll the row to its start. A click on the control asks the adapter's action listener to
 * reload.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

import unnamed.AnimationUtil;
import unnamed.ChannelBatchHolder;
import unnamed.NewsItem;
import unnamed.NightModeManager;
import unnamed.RecommendAdapter;
import unnamed.WellatroHaoContract;

@NBSInstrumented
public class RecommendWeMediaCardView extends LinearLayout implements View.OnClickListener, WellatroHaoContract.View2 {
    private Context context;
    private WellatroHaoContract.Presenter presenter;
    private TextView changeBatchText;
    private ImageView changeBatchIcon;
    private RecyclerView channelList;
    private RecommendAdapter adapter;

    /**
     * This callback is handed to the adapter and touches the button and list views, so it only has
     * an effect after bindViews has found them.
     */
    private ChannelBatchHolder.BatchCallback refreshListener = new ChannelBatchHolder.BatchCallback(){

        @Override
        public void updateBatchState(boolean enable) {
            // Enabled shows the refresh icon with blue text; disabled swaps in the disabled icon
            // and a category-name color chosen by night mode.
            if (enable) {
                changeBatchIcon.setImageResource(R.drawable.yidianhao_batch_refresh);
                changeBatchText.setTextColor(context.getResources().getColor(R.color.yidianhao_blue));
                changeBatchText.setEnabled(true);
            } else {
                changeBatchIcon.setImageResource(R.drawable.yidianhao_batch_refresh_disable);
                changeBatchText.setEnabled(false);
                changeBatchText.setTextColor(context.getResources().getColor(NightModeManager.getInstance().isNightMode() ? R.color.yidianhao_package_item_category_name_nt  : R.color.yidianhao_package_item_category_name));
            }
        }

        @Override
        public void scrollToTop() {
            if (channelList != null) {
                channelList.scrollToPosition(0);
            }
        }
    };

    public RecommendWeMediaCardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public RecommendWeMediaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public RecommendWeMediaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // The context is kept for the adapter created in setPresenter and for the color and
        // layout-manager lookups.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.card_yidianhao_recommend, this);
    }

    public void setItemData(NewsItem item) {
        if (item == null) {
            return;
        }
        // The views are looked up, and the adapter and a new horizontal layout manager reattached,
        // on every call, not only the first.
        bindViews();
        presenter.setItem(item);
        adapter.setModel(item);
    }

    private void bindViews() {
        changeBatchText = (TextView) findViewById(R.id.change_batch);
        changeBatchText.setOnClickListener(this);
        changeBatchIcon = (ImageView) findViewById(R.id.change_batch_icon);
        channelList = (RecyclerView) findViewById(R.id.channel_list);
        channelList.setAdapter(adapter);
        channelList.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // The listener is fetched before the switch, so any click here needs an adapter, which
        // exists only after setPresenter.
        RecommendAdapter.ActionListener actionListener = adapter.getActionListener();
        switch (id) {
            case R.id.change_batch:
                // The icon spins 0 to 359 degrees over 500 ms as feedback. MSG_RELOAD with index -1
                // then asks the adapter's listener for a new batch.
                AnimationUtil.rotate(changeBatchIcon, 0, 359, 500L);
                actionListener.onAction(RecommendAdapter.ActionListener.MSG_RELOAD, -1);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setPresenter(WellatroHaoContract.Presenter presenter) {
        this.presenter = presenter;
        // A new adapter is created on each presenter change; bindViews attaches whichever adapter
        // is current at the next setItemData.
        adapter = new RecommendAdapter(context, refreshListener);
        adapter.setPresenter(presenter);
    }

    @Override
    public boolean adjustToolbarPadding() {
        return false;
    }

    @Override
    public void reset() {
    }
}

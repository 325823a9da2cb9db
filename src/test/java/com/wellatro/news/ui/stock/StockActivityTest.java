package com.wellatro.news.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.OptionalStockAdapter;

/**
 * The stock page (StockActivity.launchActivity for the stock channel): the channel's documents
 * become the market index card, built from the news server's quotes, and the optional-stock
 * section under it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<StockActivity> controller;
    private long userId;

    @Before
    public void setUp() throws Exception {
        userId = GlobalDataCache.getInstance().getAccount().userId;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // the user data outlives the test: take the stock group added here out again
        GlobalDataCache.getInstance().getUserData().removeGroup("g90", "g90");
        GlobalDataCache.getInstance().getAccount().userId = userId;
    }

    private static RecyclerView stockList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof OptionalStockAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = stockList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theStockChannelShowsTheIndexAndTheOptionalStocks() throws Exception {
        // the user's stock group (g90), from which the stock page is opened
        ChannelInfo2 pufa = new ChannelInfo2();
        pufa.channelId = "s_sh600000";
        pufa.fromId = "600000";
        pufa.name = "Pufa Bank";
        pufa.type = "kstock";
        pufa.market = "sh";
        pufa.stockType = "stock";
        ChannelGroup group = new ChannelGroup();
        group.groupId = "g90";
        group.fromId = "g90";
        group.channels = new ArrayList<>(Collections.singletonList(pufa));
        GlobalDataCache.getInstance().getAccount().userId = 1001;
        GlobalDataCache.getInstance().getUserData().addGroup(group);

        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "c_stock";
        channel.name = "Stocks";
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        StockActivity.launchActivity(caller, channel);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(StockActivity.class, intent).setup();

        RecyclerView list = stockList(controller.get().getWindow().getDecorView());
        assertNotNull(list);
        OptionalStockAdapter adapter = (OptionalStockAdapter) list.getAdapter();
        for (int i = 0; i < 60 && adapter.getItemCount() < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        // the index card, its divider, then the optional-stock section: edit header, sort header, the stock
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(5, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(3, adapter.getItemViewType(3));
        assertEquals(4, adapter.getItemViewType(4));

        RecyclerView.ViewHolder index = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(index, 0);
        // the first quote of the server's data: Pufa Bank at 10.25, up from 10.00
        assertEquals("Pufa Bank", ((TextView) index.itemView.findViewById(com.wellatro.news.R.id.index_name1)).getText().toString());
        assertEquals("10.25", ((TextView) index.itemView.findViewById(com.wellatro.news.R.id.index_value1)).getText().toString());
        assertEquals("+0.25", ((TextView) index.itemView.findViewById(com.wellatro.news.R.id.index_rate1)).getText().toString());
        assertEquals("+2.50%", ((TextView) index.itemView.findViewById(com.wellatro.news.R.id.index_ratio1)).getText().toString());
    }
}

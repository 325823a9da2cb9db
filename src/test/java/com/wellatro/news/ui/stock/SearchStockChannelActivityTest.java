package com.wellatro.news.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelGroup;
import unnamed.GlobalDataCache;

/**
 * The stock search (search type 2; adding a found stock runs in StockActivityTest): without a
 * session the add is refused and the stock stays out; empty input hides the hints.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStockChannelActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<SearchStockChannelActivity> controller;
    private ChannelGroup stocks;
    private List<ChannelGroup> groups;

    @Before
    public void setUp() throws Exception {
        Store.User reader = news.server().getStore().addUser("investor", "secret1", "Investor", false);
        news.signIn(reader);
        stocks = new ChannelGroup();
        stocks.groupId = "g90";
        stocks.fromId = "g90";
        stocks.channels = new ArrayList<>();
        groups = new ArrayList<>(GlobalDataCache.getInstance().getUserData().getGroups());
        GlobalDataCache.getInstance().getUserData().saveGroup(stocks);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        GlobalDataCache.getInstance().getUserData().setGroups(groups);
    }

    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    @Test
    public void aRefusedAddLeavesTheStockOutAndEmptyInputHidesTheHints() throws Exception {
        // no session: following is refused
        GlobalDataCache.getInstance().setCookie(null);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchStockChannelActivity.class)
                .putExtra("position", "StockActivity").putExtra("search_type", 2);
        controller = Robolectric.buildActivity(SearchStockChannelActivity.class, intent).setup();
        SearchStockChannelActivity screen = controller.get();
        TextView input = screen.findViewById(R.id.edtKeyword);
        input.setText("600000");
        RecyclerView hints = screen.findViewById(R.id.hintList);
        for (int i = 0; i < 60 && hints.getAdapter().getItemCount() == 0; i++) {
            idle(1);
        }
        hints.measure(0, 0);
        hints.layout(0, 0, 480, 800);
        View row = hints.getChildAt(0);
        row.findViewById(R.id.stock_add).performClick();
        assertTrue(screen.isInBookingProcess());
        assertEquals(false, input.isEnabled());
        for (int i = 0; i < 60 && screen.isInBookingProcess(); i++) {
            idle(1);
        }
        assertTrue(stocks.channels.isEmpty());
        assertEquals(true, input.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.mask).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.stock_add).getVisibility());

        input.setText("");
        assertEquals(View.GONE, hints.getVisibility());
        assertEquals(0, hints.getAdapter().getItemCount());
    }
}

/*
 * Opens the stock page that StockActivityTest builds, follows its empty tip into the search
 * screen, clears the session cookie, then searches a code and tries to add it. While the add is in
 * flight, the screen reports isInBookingProcess and disables the input. Once that ends, the stock
 * must be absent from group g90, the input enabled, the mask gone and the add button still shown.
 * Finally, emptying the input must hide the hint list and empty its adapter.
 */
package com.wellatro.news.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * The stock search, opened from the stock page's empty tip (adding a found stock runs in
 * StockActivityTest): without a session the add is refused and the stock stays out; empty input
 * hides the hints.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStockChannelActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Each round sleeps 50 ms of real time, then advances the main looper clock 200 ms so delayed
     * posts come due and run.
     */
    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    @Test
    public void aRefusedAddLeavesTheStockOutAndEmptyInputHidesTheHints() throws Exception {
        // the stock page's tip (no stocks yet, after the index card, its divider and the edit header)
        StockActivity page = news.open(StockActivity.class, StockActivityTest.stockPage(news));
        RecyclerView list = Views.find(page.getWindow().getDecorView(), RecyclerView.class);
        // Four items: the index card, its divider, the edit header and the tip, which is last at
        // position 3.
        assertTrue(NewsServerRule.await(() -> list.getAdapter().getItemCount() == 4));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        SearchStockChannelActivity screen = news.open(SearchStockChannelActivity.class, shadowOf(page).getNextStartedActivity());
        // no session: following is refused
        GlobalDataCache.getInstance().setCookie(null);
        TextView input = screen.findViewById(R.id.edtKeyword);
        input.setText("600000");
        RecyclerView hints = screen.findViewById(R.id.hintList);
        // Polls for up to 60 rounds, about 3 s of real time and 12 s of looper time, until hints
        // arrive for "600000".
        for (int i = 0; i < 60 && hints.getAdapter().getItemCount() == 0; i++) {
            idle(1);
        }
        // measure(0, 0) passes unspecified specs, and layout then makes child 0 exist. The first
        // hint row is the one whose add button is tried.
        hints.measure(0, 0);
        hints.layout(0, 0, 480, 800);
        View row = hints.getChildAt(0);
        row.findViewById(R.id.stock_add).performClick();
        // Checked right after the click with no idle, so the booking state and the disabled input
        // must both be set by the click itself.
        assertTrue(screen.isInBookingProcess());
        assertEquals(false, input.isEnabled());
        for (int i = 0; i < 60 && screen.isInBookingProcess(); i++) {
            idle(1);
        }
        // Fails on any channel in group g90 whose id is "s_sh600000".
        for (ChannelInfo2 channel : GlobalDataCache.getInstance().getUserData().getGroup("g90").channels) {
            assertNotEquals("s_sh600000", channel.channelId);
        }
        assertEquals(true, input.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.mask).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.stock_add).getVisibility());

        // Checked with no idle, so hiding the hints and emptying the adapter must happen on the
        // text change itself.
        input.setText("");
        assertEquals(View.GONE, hints.getVisibility());
        assertEquals(0, hints.getAdapter().getItemCount());
    }
}

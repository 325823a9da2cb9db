package com.wellatro.news.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A stock's quote page: opened by code, market and type, it asks the news server for the stock,
 * names it in the toolbar with its market and code, and offers to add it to the optional stocks.
 */
@RunWith(RobolectricTestRunner.class)
public class StockThirdPartyInfoActivityTest extends NewsServerPerClass {
    @Test
    public void aStockIsNamedAndCanBeAdded() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StockThirdPartyInfoActivity.launchActivity(from, "600000", "sh", "stock");
        Intent started = shadowOf(from).getNextStartedActivity();
        StockThirdPartyInfoActivity screen = Robolectric.buildActivity(StockThirdPartyInfoActivity.class, started).setup().get();

        TextView title = (TextView) screen.findViewById(R.id.title_view);
        for (int i = 0; i < 60 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals("Pufa Bank(sh600000)", title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscribeBtn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.stock_load).getVisibility());
    }
}

/*
 * Checks StockThirdPartyInfoActivity as a web page's script reaches it. A JsBridge over a
 * YdContentWebView in the guest's activity calls openStock, and the intent it starts is built into
 * the screen. The test waits for the server's answer to fill the toolbar title, then checks and
 * clicks the add button. The news server comes from the NewsServerPerClass base.
 */
package com.wellatro.news.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.web.YdContentWebView;

import java.time.Duration;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.JsBridge;
import unnamed.NewsWebContainer;
import unnamed.TimeFormatter;

/**
 * A stock's quote page, opened as a web page's script opens it (JsBridge.openStock with code, type
 * and market): it asks the news server for the stock, names it in the toolbar with its market and
 * code, and adds it to the optional stocks.
 */
@RunWith(RobolectricTestRunner.class)
public class StockThirdPartyInfoActivityTest extends NewsServerPerClass {
    @Test
    public void aStockOpenedByAPageIsNamedAndCanBeAdded() throws Exception {
        // The activity guestSignIn returns both hosts the web view and records the intent
        // openStock starts.
        Activity page = NewsServerRule.guestSignIn();
        YdContentWebView webView = new YdContentWebView(page);
        new JsBridge(new NewsWebContainer(webView, page, "container")).openStock("000001", "stock", "sz");
        Intent started = shadowOf(page).getNextStartedActivity();
        StockThirdPartyInfoActivity screen = Robolectric.buildActivity(StockThirdPartyInfoActivity.class, started).setup().get();

        TextView title = (TextView) screen.findViewById(R.id.title_view);
        // The title stays empty until the stock is answered. It then reads the name followed by
        // market and code, "sz" plus "000001".
        assertTrue(NewsServerRule.await(() -> title.getText().length() > 0));
        assertEquals("Ping An Bank(sz000001)", title.getText().toString());
        // The loading view is hidden once the stock is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.stock_load).getVisibility());
        View add = screen.findViewById(R.id.subscribeBtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("+ Add", ((TextView) add.findViewById(R.id.textView)).getText().toString());
        // the button takes no click within 0.5 s of the last one, which an earlier test may have
        // made later on its own clock: one counted now, then a second on
        TimeFormatter.isFastClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.performClick();
        // The label turns to Added only after the server answers the add, so it is awaited rather
        // than read at once.
        assertTrue(NewsServerRule.await(() -> "Added".contentEquals(((TextView) add.findViewById(R.id.textView)).getText())));
    }
}

/*
 * Opens NaviCategoryActivity the way a web page does: a JsBridge over a local page calls
 * openVertical, and the intent it starts from the page activity is replayed into the screen. The
 * test waits for the server's two categories and taps the second. It then runs the drawer's slide
 * by hand and checks its channels, taps the first channel and checks the ContentListActivity
 * intent. Finally it presses back and expects only the drawer to close.
 */
package com.wellatro.news.ui.omni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.web.YdContentWebView;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.time.Duration;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelInfo2;
import unnamed.NaviCategoryAdapter;
import unnamed.JsBridge;
import unnamed.NavigationItem;
import unnamed.NewsWebContainer;

/**
 * A category page, opened as a web page's bridge opens it (openVertical, type navi_level1): the
 * news server's first-level categories are listed; a tap on one opens the right-hand drawer with
 * its channels, a tap on a channel opens it, and back closes the drawer first.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviCategoryActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Kept so tearDown can destroy the screen; it stays null when the test fails before building
     * it.
     */
    private ActivityController<NaviCategoryActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static ListView laidOut(ListView list) {
        // An 480 by 800 layout makes the list create child views, which getChildAt and
        // performItemClick need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String name(ListView list, int position) {
        // The adapter's items are NavigationItem objects; the cast fails for any other adapter.
        return ((NavigationItem) list.getAdapter().getItem(position)).name;
    }

    @Test
    public void aCategoryOpensItsChannelsInTheDrawer() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        YdContentWebView webView = new YdContentWebView(page);
        webView.loadUrl("file:///android_asset/www/tip.html");
        // The web view and container only wrap the bridge; the bridge starts the next screen from
        // the page activity, where the test picks up its intent.
        new JsBridge(new NewsWebContainer(webView, page, "container")).openVertical("explore", "Explore", "navi_level1");
        controller = Robolectric.buildActivity(NaviCategoryActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        NaviCategoryActivity screen = controller.get();
        ListView[] found = new ListView[1];
        // The one-element array lets the lambda keep the list it found, and await repeats until
        // categoryList returns one.
        assertTrue(NewsServerRule.await(() -> (found[0] = categoryList(screen)) != null));
        ListView list = laidOut(found[0]);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("News and sport", name(list, 0));
        assertEquals("Living", name(list, 1));

        // Position 1 is the second category; tapping it opens the drawer and loads that category's
        // channels.
        list.performItemClick(list.getChildAt(1), 1, 0);
        DrawerLayout drawer = screen.findViewById(R.id.drawer);
        assertTrue(slid(drawer, true));
        ListView channels = screen.findViewById(R.id.contentList);
        assertTrue(NewsServerRule.await(() -> channels.getAdapter().getCount() == 2));
        assertEquals("Food", name(channels, 0));
        assertEquals("Travel", name(channels, 1));

        laidOut(channels).performItemClick(channels.getChildAt(0), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ContentListActivity.class.getName(), opened.getComponent().getClassName());
        // The channel extra is a serialized ChannelInfo2, whose id must match the first channel
        // tapped.
        assertEquals("c_food", ((ChannelInfo2) opened.getSerializableExtra("channel")).channelId);

        // Back while the drawer is open only closes the drawer, as the isFinishing check shows.
        screen.onBackPressed();
        assertTrue(slid(drawer, false));
        assertFalse(screen.isFinishing());
    }

    /** Runs the drawer's slide as the frames would: the clock moves on and the drawer computes its scroll. */
    private static boolean slid(DrawerLayout drawer, boolean open) {
        // Runs at most 40 steps of 50 ms, two seconds of looper time. computeScroll is called by
        // hand since no frames are drawn and the drawer's slide would not advance otherwise. The
        // result tells whether the wanted state was reached.
        for (int i = 0; i < 40 && drawer.isDrawerOpen(Gravity.RIGHT) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.RIGHT) == open;
    }

    private static ListView categoryList(NaviCategoryActivity screen) {
        ListView list = newsserver.Views.find(screen.findViewById(R.id.drawer), ListView.class);
        // Returns the list only once its adapter is a NaviCategoryAdapter with rows, so await
        // keeps polling while the categories load.
        return list != null && list.getAdapter() instanceof NaviCategoryAdapter && list.getAdapter().getCount() > 0 ? list : null;
    }
}

/*
 * Drives the landing-page flow end to end in Robolectric against the rule's local news server. The
 * test signs in as a guest, taps card doc001 on the home feed, polls the article's rows for a
 * SmallImageViewHolder and taps it. It then checks that the started intent targets
 * HipuWebViewActivity, launches that screen and checks the web view's URL and a click report for
 * ad 6126. Last, it pauses the screen and waits for a duration report. Reports are read from
 * AdHandler, which setUp clears before each test.
 */
package com.wellatro.ad.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.AdHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdDaoProvider;
import unnamed.SmallImageViewHolder;

/**
 * An ad's landing page: the content ad tapped under an article opens it in the app's web screen, which loads
 * the landing page from the ad's server; when the user leaves it, how long it was viewed is
 * reported for the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLandingPageTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        // The expected landing URL is built from this base, so it matches the address the rule's
        // server actually listens on.
        base = "http://" + news.server().getAddress();
        // Clears the reports so that none left by another test can satisfy reported.
        AdHandler.clear();
    }

    /**
     * Reports arrive asynchronously, so this polls every 20 ms for up to 5000 ms for one whose aid
     * and event both match, for example aid 6126 with event "click". It returns false on timeout
     * so the assertion's message names what is missing.
     */
    private static boolean reported(long aid, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject report : AdHandler.reports()) {
                if (report.get("aid").getAsLong() == aid && event.equals(report.get("event").getAsString())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void theLandingPageLoadsAndItsViewingTimeIsReported() throws Exception {
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        // the content ad under an article, the article tapped in the home feed
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        Views.click(NewsServerRule.homeCard(home, "doc001"));
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rows = article.mContentView.getNewsContentView().getRecyclerView();
        View ad = null;
        // Rows are bound asynchronously, so the test makes up to 250 rounds of idling and scanning
        // the laid-out children, stopping at the first ad row it finds.
        for (int i = 0; i < 250 && ad == null; i++) {
            NewsServerRule.idle();
            for (int k = 0; k < rows.getChildCount() && ad == null; k++) {
                ad = rows.getChildViewHolder(rows.getChildAt(k)) instanceof SmallImageViewHolder ? rows.getChildAt(k) : null;
            }
        }
        Views.click(ad);
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(HipuWebViewActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<HipuWebViewActivity> screen = Robolectric.buildActivity(HipuWebViewActivity.class, intent).setup();
        // Runs the posted main-thread work so the fragment is attached and its page load is issued
        // before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        YdWebViewFragment page = (YdWebViewFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.webFragment);
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().startsWith(base + "/ads/landing/6126.html"));
        assertTrue("no click report", reported(6126, "click"));

        // Lets some viewing time pass before the screen is left.
        Thread.sleep(150);
        // The pause stands for the user leaving the page, and the duration report is expected
        // after it.
        screen.pause();
        assertTrue("no viewing time report", reported(6126, "duration"));
    }
}

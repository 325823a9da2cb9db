/*
 * Signs in the store's reader, opens the city screen through the settings row, and drives it from
 * search to pick to the reloaded home. After the pick, three places must agree on Shanghai: the
 * cached channel object, the intent that goes home, and the server store's record of the user's
 * city. The second test checks only what the list holds before anything is typed.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;


import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * Changing the local channel's city from the settings list: the row opens the city screen for the
 * home group's local channel; a search by name prefix lists the matching cities; picking one tells
 * the news server, which keeps it, and goes home to the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetCityActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        news.signIn(news.server().getStore().findUser("reader@example.com"));
    }

    @Test
    public void searchPickAndGoHome() throws Exception {
        // opened as the settings list's city row opens it, for the local channel of the home group (Beijing)
        SettingsActivity settings = news.settings();
        // the row finds the channel among the home group's, which the home's start fetches
        assertTrue(NewsServerRule.awaitRequests());
        // awaitRequests must return true before this click, because the row looks up the local
        // channel in the home group data that the start-up fetch brings in.
        settings.findViewById(R.id.set_reset_city).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        ResetCityActivity activity = news.open(ResetCityActivity.class, intent);
        assertTrue(Views.hasText(activity.getWindow().getDecorView(),
                activity.getString(R.string.reset_city_title) + " Beijing"));
        // The local channel, "city1" in group "g90", is taken from the cache before the pick. The
        // later name check therefore shows that this same held object was renamed.
        ChannelInfo2 local = GlobalDataCache.getInstance().getUserData().getChannel("city1", "g90");
        ((EditText) activity.findViewById(R.id.edt_search)).setText("Sh");
        ListView list = (ListView) activity.findViewById(R.id.lsv_city);
        // Typing "Sh" is expected to leave exactly two matches. The await keeps polling until the
        // adapter exists and reaches that count, because the filtered result can arrive later.
        assertTrue(NewsServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        // Taps the first match, which the later asserts expect to be Shanghai. The await then
        // polls until the screen is finishing.
        Views.tap(list, 0);
        assertTrue(NewsServerRule.await(activity::isFinishing));
        // the channel takes the new city (the reload that follows brings the server's channels)
        assertEquals("Shanghai", local.name);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NavibarHomeActivity.class.getName(), next.getComponent().getClassName());
        // The home intent names the channel to land on through EXTRA_CHANNEL_ID, so the home opens
        // on "city1".
        assertEquals("city1", next.getStringExtra(NavibarHomeActivity.EXTRA_CHANNEL_ID));
        // the server keeps the city: the home's strip, from the channels it reloads, shows it
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, next);
        ViewPager strip = (ViewPager) home.findViewById(R.id.navi_pager);
        // The strip's titles are polled because the home reloads its channels from the server
        // before the new name can show.
        assertTrue(NewsServerRule.await(() -> Views.titles(strip, 2).contains("Shanghai")));
        // The server store keeps the choice in the user's city map under "current_city".
        assertEquals("Shanghai", news.server().getStore().findUser("reader@example.com").city.get("current_city").getAsString());
    }

    @Test
    public void theCityScreenListsTheCitiesWhenItOpens() throws Exception {
        SettingsActivity settings = news.settings();
        assertTrue(NewsServerRule.awaitRequests());
        settings.findViewById(R.id.set_reset_city).performClick();
        ResetCityActivity activity = news.open(ResetCityActivity.class, shadowOf(settings).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.lsv_city);
        // the bundled list, its index letters among the cities, before anything is typed
        assertEquals(20, list.getAdapter().getCount());
    }
}

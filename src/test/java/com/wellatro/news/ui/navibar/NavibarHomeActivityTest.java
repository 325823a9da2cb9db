/*
 * Runs the guest login that the guide uses, waits until the home group g90 is in the data cache,
 * then opens the home and waits until its first tab's list has items. Both waits poll with settle,
 * which mixes real sleeps, giving background threads time to answer, with advances of the main
 * looper that run whatever those threads posted back.
 */
package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.wellatro.news.R;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelGroup;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;

/**
 * The home screen after the guest login the guide makes: the home group's channels in the strip
 * and the group's own first tab showing the news from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NavibarHomeActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // the home screen's audio bar binds the player service; Robolectric hands out its binder
        NewsServerRule.bindAudioPlayer();
    }

    /**
     * Ten rounds of a 50 ms real sleep followed by a 250 ms virtual looper advance, so each call
     * covers about half a second of real time and 2.5 s of looper time.
     */
    private static void settle() throws InterruptedException {
        for (int t = 0; t < 10; t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
    }

    @Test
    public void homeShowsTheGroupsChannelsAndItsNews() throws Exception {
        // A bare Activity is enough to serve as the context the helper needs.
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        new GuestLoginHelper(guide).startGuestLogin(false);
        // Gives up after ten settles; the assertion that follows reports a group that never
        // arrived.
        for (int i = 0; i < 10 && GlobalDataCache.getInstance().getUserData().findGroup("g90") == null; i++) {
            settle();
        }
        ChannelGroup home = GlobalDataCache.getInstance().getUserData().findGroup("g90");
        assertNotNull("no home group after the guest login", home);
        assertEquals(5, home.channels.size());

        NavibarHomeActivity screen = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
        NewsListView list = null;
        // Stops early once the list has items; otherwise the assertion after the loop fails with
        // its message.
        for (int i = 0; i < 10; i++) {
            settle();
            list = Views.find(screen.getWindow().getDecorView(), NewsListView.class);
            if (list != null && list.getDataSource() != null && list.getDataSource().getItems().size() > 0) {
                break;
            }
        }
        ViewPager pager = (ViewPager) screen.findViewById(R.id.navi_pager);
        // the home's own two tabs (the recommended and the hot news), then its five channels
        assertEquals(7, pager.getAdapter().getCount());
        // Index 2 is the first of the group's channels, coming right after the home's two own
        // tabs.
        assertEquals("Technology", pager.getAdapter().getPageTitle(2).toString());
        assertTrue("no news in the first tab", list != null && list.getAdapter().getCount() > 0);
    }
}

package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.RedPointManager;

/**
 * The home asks the server for its badges when it starts: the group the server marks (the video
 * tab) shows its red dot when the home shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBadgeTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The badges the app has in memory live in a singleton. */
    @Before
    @After
    public void forgetTheBadges() {
        ReflectionHelpers.setStaticField(RedPointManager.class, "instance", null);
    }

    private static View redDot(NavibarHomeActivity home, int tab) {
        return ((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(tab).findViewById(R.id.redDot);
    }

    @Test
    public void theMarkedTabShowsItsRedDot() throws Exception {
        NewsServerRule.bindAudioPlayer();
        new GuestLoginHelper(news.open(Activity.class, null)).startGuestLogin(false);
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g184") != null));
        NavibarHomeActivity first = news.open(NavibarHomeActivity.class, null);
        assertTrue("the badges did not come", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return RedPointManager.getInstance().shouldShow(GlobalDataCache.getInstance().getUserData().findGroup("g184"));
        }));
        first.finish();

        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        NewsServerRule.idle();
        assertEquals(View.GONE, redDot(home, 0).getVisibility());
        assertEquals(View.VISIBLE, redDot(home, 1).getVisibility());
    }
}

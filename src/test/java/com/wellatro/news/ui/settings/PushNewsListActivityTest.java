package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GlobalDataCache;

/**
 * The pushed-news list, opened from the me tab's row: it holds the news list fragment and
 * marks new pushes as seen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewsListActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @After
    public void tearDown() {
        GlobalDataCache.getInstance().hasNewPush = false;
    }

    @Test
    public void opensListAndClearsNewPush() {
        GlobalDataCache.getInstance().hasNewPush = true;
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.line_push));
        PushNewsListActivity activity = news.open(PushNewsListActivity.class, shadowOf(me).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertFalse(GlobalDataCache.getInstance().hasNewPush);
    }
}

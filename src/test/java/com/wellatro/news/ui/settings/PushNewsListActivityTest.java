/*
 * Raises the global new-push flag, opens the home screen, switches to the me tab and follows its
 * push row into the pushed-news list. It waits for the list's data source to fill, checks that the
 * rows after any headers carry the three pushed titles in order, and then checks that the flag was
 * cleared. The flag lives in a process-wide cache, so it is reset after every test.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GlobalDataCache;

/**
 * The pushed-news list, opened from the me tab's row: it lists the documents pushed to the user
 * (push/get-push, newest first) and marks new pushes as seen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewsListActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @After
    public void tearDown() {
        // Runs whether the test passed or failed, so a flag left true here cannot make the next
        // test's screens start with a new push.
        GlobalDataCache.getInstance().hasNewPush = false;
    }

    @Test
    public void listsThePushedStoriesAndClearsNewPush() throws Exception {
        // Raised before the home opens, so the final assertFalse shows that opening the list
        // cleared it rather than that it was never set.
        GlobalDataCache.getInstance().hasNewPush = true;
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        PushNewsListActivity activity = news.openFrom(me.findViewById(R.id.line_push), PushNewsListActivity.class);
        NewsListView list = Views.find(activity.getWindow().getDecorView(), NewsListView.class);
        assertTrue("the list shows nothing", NewsServerRule.await(() -> !list.getDataSource().getItems().isEmpty()));
        String[] pushed = {"Solar kite powers a village radio", "Bakery shares its bread secret", "Mountain path gets new signposts"};
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < pushed.length; i++) {
            // Row indexes skip the ListView's header views. With one header, for example, the
            // first pushed title is expected at row 1 and the third at row 3.
            assertTrue(pushed[i], Views.hasText(Views.row(rows, rows.getHeaderViewsCount() + i), pushed[i]));
        }
        assertFalse(GlobalDataCache.getInstance().hasNewPush);
    }
}

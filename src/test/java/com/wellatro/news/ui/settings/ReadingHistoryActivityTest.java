/*
 * Opens an article from the guest home feed, then walks the me tab into the reading history to
 * check the entry, the intent that reopens it and the clear button. The history has an entry only
 * because the article was loaded before the me tab opened, so the steps must run in this order.
 * The title taken from the feed and the docId taken from the article are what the history row and
 * its reopen intent are checked against.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * An article read from the home feed is listed in the reading history that the "me" tab opens; an
 * entry reopens in the article viewer, and clearing empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void aReadArticleIsListedReopensAndClearEmpties() throws Exception {
        NavibarHomeActivity home = news.guestHome();
        // A one-slot array, because the await lambda can assign to an element of an effectively
        // final local but not to a local variable itself.
        NewsListView[] feed = new NewsListView[1];
        // Each poll idles the looper and searches for the feed again, since the list view and its
        // data source may not exist yet. Nulls are checked before the items, so an early poll
        // returns false instead of throwing.
        assertTrue("the home feed shows no news", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            feed[0] = Views.find(home.getWindow().getDecorView(), NewsListView.class);
            return feed[0] != null && feed[0].getDataSource() != null && !feed[0].getDataSource().getItems().isEmpty();
        }));
        String title = feed[0].getDataSource().getItems().get(0).title;
        // Clicks the first news row, which sits right after the list's header views. The activity
        // that click starts is then read from the home's shadow.
        Views.row(feed[0].getRefreshableView(), feed[0].getRefreshableView().getHeaderViewsCount()).performClick();
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue("the article did not load", NewsServerRule.await(() -> article.mCard.hasContent()));
        // mCard is read directly, and its docId is taken only after hasContent turned true.
        String docId = article.mCard.docId;

        // the "me" tab and its history row
        NaviProfileActivity me = news.meTab(home);
        me.findViewById(R.id.line_history).performClick();
        ReadingHistoryActivity activity = news.open(ReadingHistoryActivity.class, shadowOf(me).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.lsv_reading_history);
        // Exactly one entry, because only one article was opened in this test.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Views.hasText(Views.row(list, 0), title));

        Views.tap(list, 0);
        // Gives any work the tap posts 200 ms of looper time before the started intent is read
        // from the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // The reopen intent carries the same docId, under the "docid" extra, that the article had
        // when it was first read.
        assertEquals(docId, next.getStringExtra("docid"));

        Views.click(activity.findViewById(R.id.right_button));
        // These asserts follow the click without idling the looper, so they expect the clear to
        // update the adapter and the empty view at once.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}

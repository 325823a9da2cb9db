package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.offline.OfflineDownloadService;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdDaoProvider;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;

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
        AdDaoProvider.openDatabase();
        new GuestLoginHelper(news.open(Activity.class, null)).startGuestLogin(false);
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g90") != null));
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        NewsListView[] feed = new NewsListView[1];
        assertTrue("the home feed shows no news", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            feed[0] = Views.find(home.getWindow().getDecorView(), NewsListView.class);
            return feed[0] != null && feed[0].getDataSource() != null && !feed[0].getDataSource().getItems().isEmpty();
        }));
        String title = feed[0].getDataSource().getItems().get(0).title;
        feed[0].getAdapter().getView(0, null, feed[0].getRefreshableView()).performClick();
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue("the article did not load", NewsServerRule.await(() -> article.mCard.hasContent()));
        String docId = article.mCard.docId;

        // the "me" tab, with the offline service the system would bind, and its history row
        Application app = RuntimeEnvironment.getApplication();
        OfflineDownloadService offline = Robolectric.setupService(OfflineDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineDownloadService.class), offline.onBind(new Intent()));
        ((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(3).performClick();
        NaviProfileActivity me = news.open(NaviProfileActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        me.findViewById(R.id.line_history).performClick();
        ReadingHistoryActivity activity = news.open(ReadingHistoryActivity.class, shadowOf(me).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.lsv_reading_history);
        assertEquals(1, list.getAdapter().getCount());
        View entry = list.getAdapter().getView(0, null, list);
        assertTrue(Views.hasText(entry, title));

        list.performItemClick(entry, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(docId, next.getStringExtra("docid"));

        Views.click(activity.findViewById(R.id.right_button));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}

package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import java.util.List;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdDaoProvider;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.NewsItem;

/**
 * An article opens from its card in the home feed and loads from the news server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * After the first start's guest login, the card of this document in the home's first tab
     * tapped: the article page it opened, once it shows its document.
     */
    static NewsActivity openArticle(NewsServerRule news, String docId) throws Exception {
        AdDaoProvider.openDatabase();
        new GuestLoginHelper(news.open(Activity.class, null)).startGuestLogin(false);
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g90") != null));
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        NewsListView[] feed = new NewsListView[1];
        int[] position = {-1};
        assertTrue("the home feed shows no " + docId, NewsServerRule.await(() -> {
            NewsServerRule.idle();
            feed[0] = Views.find(home.getWindow().getDecorView(), NewsListView.class);
            if (feed[0] != null && feed[0].getDataSource() != null) {
                List<NewsItem> items = feed[0].getDataSource().getItems();
                for (int i = 0; i < items.size() && position[0] < 0; i++) {
                    position[0] = docId.equals(items.get(i).docId) ? i : -1;
                }
            }
            return position[0] >= 0;
        }));
        Views.row(feed[0].getRefreshableView(), feed[0].getRefreshableView().getHeaderViewsCount() + position[0]).performClick();
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue("the article did not load", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return article.mCard != null && article.mCard.hasContent();
        }));
        return article;
    }

    /** The view of this id in the article's rows, once they show it. */
    static View articleRow(NewsActivity article, int id) throws Exception {
        assertTrue(NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return article.findViewById(id) != null && article.findViewById(id).isShown();
        }));
        return article.findViewById(id);
    }

    @Test
    public void anArticleOpensFromItsCard() throws Exception {
        NewsActivity article = openArticle(news, "doc001");
        assertFalse(article.isFinishing());
        assertEquals("doc001", article.mCard.docId);
        // the document itself came from the news server
        assertEquals("Tiny robot learns to sort socks", article.mCard.title);
    }
}

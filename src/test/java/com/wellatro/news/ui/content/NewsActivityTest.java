package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdDaoProvider;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;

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
        NewsServerRule.homeCard(home, docId).performClick();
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

package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An article opens from a card by its doc id and loads from the news server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class NewsActivityTest extends NewsServerPerClass {
    @Test
    public void anArticleOpensByItsDocId() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsActivity.launchActivity(feed, "doc001", 0, 1, null, "c_tech", null, null, null, null, 0, 0);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), started.getComponent().getClassName());

        NewsActivity article = Robolectric.buildActivity(NewsActivity.class, started).setup().get();
        for (int i = 0; i < 20; i++) {
            awaitAnswers();
        }
        assertFalse(article.isFinishing());
        assertNotNull(article.mCard);
        assertEquals("doc001", article.mCard.docId);
        // the document itself came from the news server
        assertEquals("Tiny robot learns to sort socks", article.mCard.title);
    }
}

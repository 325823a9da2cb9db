/*
 * Opens doc001 from the rule's server, taps the source row under the article body, and starts
 * HipuWebViewActivity with the plain intent the article issued. Once the looper has run the
 * pending setup, the screen's YdWebViewFragment holds a WebView. The last url loaded into it must
 * end with the document's article page path.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An article's web page (the source row under its body) opens in the web screen, which loads its url.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuWebViewActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theGivenPageIsLoaded() throws Exception {
        NewsActivity article = news.article("doc001");
        Views.click(NewsServerRule.articleRow(article, R.id.view_source));
        // The source row uses a plain start, not a for-result one, so the intent comes from
        // getNextStartedActivity.
        HipuWebViewActivity screen = news.open(HipuWebViewActivity.class, shadowOf(article).getNextStartedActivity());
        // Fragment creation and the first load are posted to the main looper; idling runs them
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        YdWebViewFragment page = (YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        WebView web = page.getWebView();
        // The host part comes from the rule's server, so only the path is fixed.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/article/doc001.html"));
    }
}

/*
 * Drives the web screen that an article's source row starts, with the article served through
 * NewsServerRule. One test checks the url the embedded web view loads. The other seeds the shadow
 * web view's history with three pages, then checks how the previous and next buttons are enabled
 * before and after one step back. Both tests reach the web view through the fragment held in
 * R.id.webFragment.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An article's web page (the source row under its body) opens in the web screen, which loads its url;
 * its previous button steps back through the pages followed, and the next button then leads forward.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuWebViewActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theGivenPageIsLoaded() throws Exception {
        NewsActivity article = news.article("doc001");
        Views.click(NewsServerRule.articleRow(article, R.id.view_source));
        // The intent is taken from the article's next started activity, so the click on the source
        // row must come first; without it there is no intent to open.
        HipuWebViewActivity screen = news.open(HipuWebViewActivity.class, shadowOf(article).getNextStartedActivity());
        // Idling the main looper runs posted work before the loaded url and the finishing state
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        YdWebViewFragment page = (YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        WebView web = page.getWebView();
        // Only the path suffix is checked, so the assertion holds whatever host and port come
        // before it.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/article/doc001.html"));
    }

    @Test
    public void previousLeavesTheWayForwardOpen() throws Exception {
        NewsActivity article = news.article("doc001");
        Views.click(NewsServerRule.articleRow(article, R.id.view_source));
        HipuWebViewActivity screen = news.open(HipuWebViewActivity.class, shadowOf(article).getNextStartedActivity());
        WebView web = ((YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment)).getWebView();
        // the web view's history: the given page and two links followed from it
        String first = shadowOf(web).getLastLoadedUrl();
        // After three loads and three history entries the current entry is the last one, so going
        // back is possible and going forward is not, as the first pair of assertions expects.
        for (String page : new String[] {first, first + "?page=2", first + "?page=3"}) {
            web.loadUrl(page);
            shadowOf(web).pushEntryToHistory(page);
        }
        // Three seconds of looper time let any delayed work the screen posted run before the
        // button states are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View previous = screen.findViewById(R.id.webview_button_prev);
        View next = screen.findViewById(R.id.webview_button_next);
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());

        // One step back from the third page leaves one page behind and one ahead, so both buttons
        // should end up enabled.
        Views.click(previous);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(previous.isEnabled());
        assertTrue(next.isEnabled());
    }
}

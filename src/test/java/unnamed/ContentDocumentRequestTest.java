/*
 * Fetches documents by id through ContentDocumentRequest against the NewsServer run by
 * NewsServerRule, and checks that they come back as parsed NewsItem objects in the order asked.
 * setUp sets the app version, ImageLoader, CommonBusinessModule and the GlobalDataCache
 * environment before any request is built. The second test replaces the contents/content handler
 * with an error answer and expects requestDocuments to report failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import newsserver.NewsServer;
import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The feed's documents fetched from the stand-in server by the app's own request and parsed into
 * its news items; then a server that answers with an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentDocumentRequestTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts them
        AppChannelUtil.setAppVersion("4.1.0.1");
        ImageLoader.init(app);
        CommonBusinessModule.getInstance().init(app, false);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
    }

    @Test
    public void fetchesDocumentsAsNewsItems() {
        ContentDocumentRequest request = new ContentDocumentRequest();
        // requestDocuments returns its result directly, true on success; the list keeps the order
        // of the ids, so index 0 is doc001 and index 1 is doc006.
        assertTrue(request.requestDocuments(new String[]{"doc001", "doc006"}));
        assertEquals(2, request.getDocuments().size());
        NewsItem first = request.getDocuments().get(0);
        // A doc001 document parses into the NewsItem2 subclass, not just the base NewsItem.
        assertTrue(first instanceof NewsItem2);
        assertEquals("doc001", first.docId);
        assertEquals("Tiny robot learns to sort socks", first.title);
        assertEquals("doc006", request.getDocuments().get(1).docId);
    }

    @Test
    public void serverErrorIsNoResult() {
        // Every contents/content call is answered with error code 5 for this test only, so no
        // document is parsed.
        news.server().api("contents/content", req -> NewsServer.fail(5, "busy"));
        ContentDocumentRequest request = new ContentDocumentRequest();
        assertFalse(request.requestDocuments(new String[]{"doc001"}));
        // On failure the documents list is left null rather than empty, so callers must check for
        // null.
        assertEquals(null, request.getDocuments());
    }
}

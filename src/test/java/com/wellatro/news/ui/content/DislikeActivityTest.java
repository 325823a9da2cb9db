/*
 * Drives the dislike screen the way a user reaches it: each test opens an article from the rule's
 * news server and taps its dislike row. It then starts DislikeActivity with the intent the article
 * requested and waits for the reasons to be filled in. After that it ticks a row, sends, and reads
 * back what the server stored for the signed-in account. dislike() and sent() both rely on idle(),
 * which lets background replies post their results to the main thread. The @After hook has to run
 * because disliking records the document in the shared GlobalDataCache singleton.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.Arrays;
import java.util.List;

import newsserver.InteractHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GlobalDataCache;

/**
 * The dislike screen, from the article's dislike button, offers the server's reasons for the document (then blocking its source,
 * then "no reason") and sends the ticked ones: for a document of no reasons, the server gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class DislikeActivityTest {
    /**
     * Each test gets its own server from the rule, reached through news.server() to read back what
     * the app posted.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @After
    public void showTheDocumentsAgain() {
        // the disliked document is hidden by a singleton that outlives the test: the other tests' feeds show it
        GlobalDataCache.getInstance().deletedDocIds.remove("doc001");
        GlobalDataCache.getInstance().deletedDocIds.remove("doc002");
    }

    /**
     * Sleeps, then drains the main looper, so that a reply finishing on a background thread can
     * post its callback and have it run. At 100 ms a round, the 50-round loops below wait about
     * five seconds at most.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dislike screen as the article's dislike button, under its body, opens it, once it lists its reasons. */
    private DislikeActivity dislike(String docId) throws Exception {
        NewsActivity article = news.article(docId);
        Views.click(NewsServerRule.articleRow(article, R.id.ll_newscontent_operation_dislike));
        // The article starts this screen for a result, so its intent is taken from the for-result
        // queue rather than from plain starts.
        DislikeActivity screen = news.open(DislikeActivity.class, shadowOf(article).getNextStartedActivityForResult().intent);
        TextView first = (TextView) screen.findViewById(R.id.dislike_reason1);
        // The reasons arrive from the server asynchronously, and the first reason's text stays
        // empty until they are bound. This polls until that text is non-empty or 50 rounds pass,
        // and returns the screen either way, so a timeout shows up as a failed assertion.
        for (int i = 0; i < 50 && first.getText().length() == 0; i++) {
            idle();
        }
        return screen;
    }

    /** The dislike the server keeps for the user, once it came. */
    private InteractHandler.Dislike sent() throws InterruptedException {
        List<InteractHandler.Dislike> sent = null;
        // A null list means the server holds nothing for this user yet; the loop stops at the
        // first non-null list.
        for (int i = 0; i < 50 && sent == null; i++) {
            idle();
            sent = InteractHandler.dislikes(news.server()).get(GlobalDataCache.getInstance().getAccount().userId);
        }
        assertNotNull("nothing reached the server", sent);
        // Each test sends a single dislike, so only the first entry is checked.
        return sent.get(0);
    }

    @Test
    public void aTickedReasonIsSent() throws Exception {
        DislikeActivity screen = dislike("doc002");
        // doc002 has no reasons of its own, so row 1 is the block-source option, the forbid_src
        // prefix followed by the source name, and row 2 is the no-reason option.
        String source = screen.getString(R.string.forbid_src) + "Sample Herald";
        assertEquals(source, ((TextView) screen.findViewById(R.id.dislike_reason1)).getText().toString());
        assertEquals(screen.getString(R.string.dislike_no_reason),
                ((TextView) screen.findViewById(R.id.dislike_reason2)).getText().toString());

        Views.click(screen.findViewById(R.id.item1));
        Views.click(screen.findViewById(R.id.btnSend));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        InteractHandler.Dislike sent = sent();
        assertEquals("doc002", sent.docId);
        assertEquals("c_tech", sent.channelId);
        // The reason sent is the row's displayed text, so the prefix travels along with the source
        // name.
        assertEquals(Arrays.asList(source), sent.reasons);
    }

    @Test
    public void aDocumentsOwnReasonsAreOffered() throws Exception {
        DislikeActivity screen = dislike("doc001");
        // doc001's own reasons come first, which pushes the block-source row down to slot 4. item2
        // ticks the row that shows "Poor quality".
        assertEquals("Poor quality", ((TextView) screen.findViewById(R.id.dislike_reason2)).getText().toString());
        assertEquals(screen.getString(R.string.forbid_src) + "Example Times",
                ((TextView) screen.findViewById(R.id.dislike_reason4)).getText().toString());

        Views.click(screen.findViewById(R.id.item2));
        Views.click(screen.findViewById(R.id.btnSend));
        InteractHandler.Dislike sent = sent();
        assertEquals("doc001", sent.docId);
        assertEquals(Arrays.asList("Poor quality"), sent.reasons);
    }
}

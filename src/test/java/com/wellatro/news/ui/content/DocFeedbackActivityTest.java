/*
 * Opens doc001 from the rule's server and reaches DocFeedbackActivity through the popup shown by
 * the article's "more" button. It ticks rows 1 and 3 and sends them. Sending finishes the screen
 * at once with RESULT_OK while the upload runs off the main thread. For that reason the test polls
 * the server's dislike store under the account's user id until a list appears or about five
 * seconds pass. The reasons sent are the option strings as displayed, in row order.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.wellatro.news.R;

import java.util.Arrays;
import java.util.List;

import newsserver.InteractHandler;
import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;

/**
 * The article feedback screen, from the article's "more" panel, sends the ticked reasons for the document and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DocFeedbackActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theTickedReasonsAreSent() throws Exception {
        // the article's "more" panel, its report row
        NewsActivity article = news.article("doc001");
        article.findViewById(R.id.button_more).performClick();
        // The popup is not part of the activity's view tree. Robolectric's shadow application
        // keeps the latest PopupWindow shown, and the report row lives in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.detailReport).performClick();
        // The report row starts the feedback screen for a result, so the intent comes from the
        // for-result queue.
        DocFeedbackActivity screen = news.open(DocFeedbackActivity.class, shadowOf(article).getNextStartedActivityForResult().intent);
        screen.findViewById(R.id.item1).performClick();
        screen.findViewById(R.id.item3).performClick();
        screen.findViewById(R.id.article3_feedback_send).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<InteractHandler.Dislike> sent = null;
        // Each round sleeps 100 ms and then runs queued main-thread work, so the callback posted
        // by the background request gets to execute. The 50 rounds cap the wait.
        for (int i = 0; i < 50 && sent == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            sent = InteractHandler.dislikes(news.server()).get(GlobalDataCache.getInstance().getAccount().userId);
        }
        assertNotNull("nothing reached the server", sent);
        assertEquals("doc001", sent.get(0).docId);
        // the channel of the feed the article was opened from
        assertEquals(article.getIntent().getStringExtra("channelid"), sent.get(0).channelId);
        // Only rows 1 and 3 were ticked, so exactly those two strings, in that order, make up the
        // list.
        assertEquals(Arrays.asList(screen.getString(R.string.feedback_option1), screen.getString(R.string.feedback_option3)), sent.get(0).reasons);
    }
}

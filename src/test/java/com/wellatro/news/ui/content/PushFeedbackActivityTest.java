/*
 * Builds a notification for a news push through PushNotificationHelper and opens NewsActivity with
 * the intent saved in its content PendingIntent, as tapping the notification would. The report row
 * under that article starts PushFeedbackActivity. The test ticks rows 1 and 3 and sends, and the
 * screen finishes. The test then polls the rule's server until the dislike is stored under the
 * signed-in user's id. The push payload sets no channel, yet the stored dislike must name c_tech.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.wellatro.news.R;

import java.util.Arrays;
import java.util.List;

import newsserver.InteractHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;
import unnamed.PushNotificationHelper;
import unnamed.PushPayload;

/**
 * The push feedback screen, from the report row under a pushed article, sends the ticked reasons for the document and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFeedbackActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theTickedReasonsAreSent() throws Exception {
        // the dislikes are kept for the user who sends them: a guest, as at the app\'s first start
        NewsServerRule.guestSignIn();
        // the report row under an article that a push's notification opened
        PushPayload push = new PushPayload();
        push.docId = "doc001";
        push.title = "Tiny robot learns to sort socks";
        push.type = "news";
        Notification notification = PushNotificationHelper.getNotification(RuntimeEnvironment.getApplication(), push, push.title);
        // The shadow of a PendingIntent exposes the Intent it wraps, so the article receives the
        // same extras the notification carries.
        NewsActivity article = news.open(NewsActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        Views.click(NewsServerRule.articleRow(article, R.id.report_problem));
        // Unlike the article feedback screen, this one is started with a plain start, so it is
        // read from the ordinary started queue.
        PushFeedbackActivity screen = news.open(PushFeedbackActivity.class, shadowOf(article).getNextStartedActivity());
        screen.findViewById(R.id.item1).performClick();
        screen.findViewById(R.id.item3).performClick();
        screen.findViewById(R.id.article3_push_feedback_send).performClick();

        assertTrue(screen.isFinishing());
        List<InteractHandler.Dislike> sent = null;
        // Polls as the other feedback tests do: sleep 100 ms, run the main looper, and look up the
        // user's list, up to 50 rounds.
        for (int i = 0; i < 50 && sent == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            sent = InteractHandler.dislikes(news.server()).get(GlobalDataCache.getInstance().getAccount().userId);
        }
        assertNotNull("nothing reached the server", sent);
        assertEquals("doc001", sent.get(0).docId);
        assertEquals("c_tech", sent.get(0).channelId);
        // The reasons are the push-specific option strings for the two ticked rows, in row order.
        assertEquals(Arrays.asList(screen.getString(R.string.push_feedback_option1), screen.getString(R.string.push_feedback_option3)), sent.get(0).reasons);
    }
}

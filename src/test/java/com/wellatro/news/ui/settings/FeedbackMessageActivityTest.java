/*
 * Tests the feedback conversation screen against the rule's server. Before each test a newly added
 * user is signed in, and the local FeedbackMessageDao is cleared before and after each test. One
 * test sends from the screen opened off the me tab and waits for the input to clear. The other
 * stores two messages locally, puts a recording handler on the server's get-feedback API, and
 * checks the gt_msgid of the screen's first poll.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newsserver.NewsServer;
import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FeedbackMessage;
import unnamed.FeedbackMessageDao;

/**
 * The feedback conversation, opened from the me tab: a message typed and sent goes to the server,
 * comes back into the list and the input is cleared. Its poll asks only for the messages after the
 * newest one the server numbered.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMessageActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // A fresh user on the rule's server, signed in so the screen's requests carry that user.
        Store.User reader = news.server().getStore().addUser("reader", "secret1", "Reader", false);
        news.signIn(reader);
        // Cleared on both sides of each test, so saved messages from one test neither show in the
        // other's list nor change its poll.
        FeedbackMessageDao.clear();
    }

    @After
    public void tearDown() {
        FeedbackMessageDao.clear();
    }

    @Test
    public void sentMessageIsListed() throws Exception {
        // opened as the me tab's feedback row opens it
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.btn_feedback));
        FeedbackMessageActivity activity = news.open(FeedbackMessageActivity.class, shadowOf(me).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.lsv_message);
        // The count is taken before sending, so the check does not depend on how many rows the
        // screen starts with.
        int before = list.getAdapter().getCount();
        EditText input = (EditText) activity.findViewById(R.id.edt_text);
        input.setText("The font is too small");
        activity.findViewById(R.id.txv_send).performClick();
        // The input being cleared marks the send as done. The loop waits up to 200 rounds of 50 ms
        // virtual and 10 ms real time for it.
        for (int i = 0; i < 200 && input.getText().length() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(0, input.getText().length());
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    @Test
    public void thePollAsksForTheMessagesAfterTheLastNumberedOne() throws Exception {
        // the server's message 1, and after it one still pending, which has no server id
        for (String[] row : new String[][] {{"1", "2020-01-01 10:00:00"}, {"", "2020-01-01 10:05:00"}}) {
            FeedbackMessage message = new FeedbackMessage();
            // Row one has server id "1". Row two has an empty id and a later date, so it is the
            // newest message but not numbered by the server.
            message.msgId = row[0];
            message.date = row[1];
            message.text = "The font is too small";
            FeedbackMessageDao.save(message);
        }
        // Synchronized, because the handler adds from the server's thread while the test reads
        // from its own.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        news.server().api("feedback/get-feedback", req -> {
            // String.valueOf records a missing parameter as "null", so that case fails the check
            // below instead of throwing.
            asked.add(String.valueOf(req.param("gt_msgid")));
            JsonObject json = NewsServer.ok();
            // An empty feedback array, so the poll adds nothing to the screen.
            json.add("feedback", new JsonArray());
            return json;
        });
        news.open(FeedbackMessageActivity.class, null);
        assertTrue(NewsServerRule.await(() -> !asked.isEmpty()));
        // "1" and not an empty id shows the poll skips the newer message that has no server id.
        assertEquals("1", asked.get(0));
    }
}

/*
 * Runs the feedback screen under Robolectric against the news server that NewsServerRule provides,
 * with an account set in GlobalDataCache before each test. Each test opens FeedbackActivity from
 * the intent the settings row starts, fills its fields and clicks Send. It then reads the server's
 * stored feedback back with FeedbackListRequest, through sentFeedback, which awaitSentFeedback
 * repeats. The offline test runs the offline-log alarm twice through offlineLogAlarm. Between the
 * alarms it moves the service's stored run time in the "hipu" preferences back, so the second
 * alarm sends the feedback that was kept while there was no network.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.wellatro.news.HipuService;
import com.wellatro.news.R;

import java.time.Duration;
import java.util.List;

import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DocStore;
import unnamed.FeedbackListRequest;
import unnamed.FeedbackMessage;
import unnamed.GlobalDataCache;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.UserInfo;

/**
 * Feedback typed on the screen the settings list opens, sent with its Send button, reaches the news
 * server (read back as the feedback screen's poller reads it); empty feedback is not sent and the
 * screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The rule supplies the server and the helpers the tests use: settings(), open(), await() and
     * startedService().
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // Set on the process-wide cache before every test, so each screen and request below finds
        // an account already in place.
        UserInfo account = new UserInfo();
        account.userId = 5;
        account.username = "HG_device5";
        account.accountType = 2;
        GlobalDataCache.getInstance().setAccount(account);
    }

    private static List<FeedbackMessage> sentFeedback() throws Exception {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to set the flag.
        final boolean[] done = new boolean[1];
        FeedbackListRequest list = new FeedbackListRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = true;
            }

            @Override
            public void onCancel() {
                done[0] = true;
            }
        });
        list.setPaging(null, null, 20);
        list.dispatch();
        // Waits at most 200 rounds. Each round moves the main looper 50 ms of virtual time on and
        // sleeps 10 ms of real time so the request's worker can answer. Either callback ends the
        // wait early; on timeout the list is returned as it stands.
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return list.getFeedbacks();
    }

    /** The server's feedback list, asked again until the sent message is on it. */
    private List<FeedbackMessage> awaitSentFeedback() throws Exception {
        List<FeedbackMessage> sent = null;
        // Asks up to 20 times while the answer is null or empty, because the send runs after the
        // click returns. The last answer, even an empty one, goes to the caller's assertions.
        for (int i = 0; i < 20 && (sent == null || sent.isEmpty()); i++) {
            sent = sentFeedback();
        }
        return sent;
    }

    /** Opened as the settings list's feedback row opens it. */
    private FeedbackActivity openFromSettings() {
        SettingsActivity settings = news.settings();
        // The click only records the started intent; opening the activity from that intent gives
        // it the same extras the app would.
        settings.findViewById(R.id.set_feedback).performClick();
        return news.open(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void sentFeedbackReachesTheServer() throws Exception {
        FeedbackActivity activity = openFromSettings();
        ((EditText) activity.findViewById(R.id.feedback)).setText("Please add a larger font");
        ((EditText) activity.findViewById(R.id.email)).setText("reader@example.com");
        activity.findViewById(R.id.btnSend).performClick();
        // The screen finishes straight after the click, before the server has answered; whether
        // the server got the message is checked next.
        assertTrue(activity.isFinishing());

        List<FeedbackMessage> sent = awaitSentFeedback();
        // A count of one shows the message was stored once, not duplicated.
        assertEquals(1, sent.size());
        assertEquals("Please add a larger font", sent.get(0).text);
    }

    @Test
    public void feedbackWithAnAmpersandArrivesWhole() throws Exception {
        FeedbackActivity activity = openFromSettings();
        ((EditText) activity.findViewById(R.id.feedback)).setText("Fonts & colours: size=14+");
        activity.findViewById(R.id.btnSend).performClick();
        assertTrue(activity.isFinishing());

        List<FeedbackMessage> sent = awaitSentFeedback();
        assertEquals(1, sent.size());
        assertEquals("Fonts & colours: size=14+", sent.get(0).text);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedbackActivity activity = openFromSettings();
        // No text was typed, so nothing is sent. The screen stays open with Send still enabled for
        // another try.
        activity.findViewById(R.id.btnSend).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btnSend).isEnabled());
    }

    /** The offline-log alarm, as HipuReceiver hands it to HipuService, which sends what is kept. */
    private static void offlineLogAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the record first means startedService finds the service this broadcast starts
        // and not an earlier one.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.hipu.wellatro.sendOfflineLog"));
        Intent started = NewsServerRule.startedService(HipuService.class);
        // The receiver sets this service type on the intent it starts.
        assertEquals(70, started.getIntExtra("service_type", 0));
        // Robolectric only records started services, so the test creates the service and runs
        // onStartCommand itself.
        Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);
    }

    /**
     * Feedback sent while offline is kept, and the alarm after the network is back sends it, also
     * when an earlier alarm found nothing kept.
     */
    @Test
    public void feedbackSentOfflineGoesOutWithALaterAlarm() throws Exception {
        FeedbackActivity activity = openFromSettings();
        SharedPreferences times = RuntimeEnvironment.getApplication().getSharedPreferences("hipu", Context.MODE_PRIVATE);
        offlineLogAlarm();
        // The first alarm finds nothing kept; the stored run time turning positive shows the
        // service ran anyway.
        assertTrue(NewsServerRule.await(() -> times.getLong("execute_pending_op", 0) > 0));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back after the offline send.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.feedback)).setText("Sent from the train");
        activity.findViewById(R.id.btnSend).performClick();
        // With no active network, the feedback is kept as one pending operation in DocStore
        // instead of going out.
        assertTrue(NewsServerRule.await(() -> DocStore.getPendingOperations().size() == 1));
        shadowOf(cm).setActiveNetworkInfo(online);

        // a minute on, the next alarm
        times.edit().putLong("execute_pending_op", times.getLong("execute_pending_op", 0) - 61000).commit();
        // The stored run time was moved back 61 000 ms, so this alarm sees more than a minute
        // since the first one and sends the kept feedback.
        offlineLogAlarm();
        List<FeedbackMessage> sent = awaitSentFeedback();
        assertEquals(1, sent.size());
        assertEquals("Sent from the train", sent.get(0).text);
    }
}

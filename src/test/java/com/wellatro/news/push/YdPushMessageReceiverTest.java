/*
 * Drives the Xiaomi push receiver end to end under Robolectric. deliver() wraps a JSON payload in
 * a MiPushMessage and broadcasts it to the app's own package. runStartedService() then runs
 * whatever HipuService start the receiver asked for, and the tests inspect the notification
 * manager shadow and the started activities. Each step is followed by idle() because the work
 * crosses threads and the main looper. setUp clears the services recorded during application
 * start-up, so getNextStartedService returns only what the receiver requested.
 */
package com.wellatro.news.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.HipuService;
import com.wellatro.news.ui.content.NewsActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import newsserver.NewsServerPerClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Xiaomi pass-through push reaches YdPushMessageReceiver, goes on to HipuService as service type 10,
 * shows its notification, and opening the notification opens the pushed article.
 */
@RunWith(RobolectricTestRunner.class)
public class YdPushMessageReceiverTest extends NewsServerPerClass {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        idle();
        shadowOf(app).clearStartedServices();
    }

    /**
     * Alternates a real 50 ms sleep, which lets background threads move on, with 300 ms of
     * simulated main-looper time, ten times over. One call is therefore about half a second of
     * wall clock and three seconds of looper time. Interrupts are swallowed, so all ten rounds
     * always run.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    private static String push(String docId, String title) {
        // Builds the payload the receiver parses: rtype news, rid as the document id, and the
        // title as both the aps title and the alert. The id and title are spliced in unescaped, so
        // they must hold no quotes or backslashes.
        return "{\"payload\":{\"rtype\":\"news\",\"rid\":\"" + docId + "\",\"PID\":\"p1\",\"rstype\":\"normal\","
                + "\"aps\":{\"title\":\"" + title + "\",\"alert\":\"" + title + "\"}}}";
    }

    private void deliver(String content, boolean passThrough) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        // true gives pass-through 1 and not notified, the case where the app must show the
        // notification itself. false models a notification the SDK already showed, which the user
        // tapped.
        message.setPassThrough(passThrough ? 1 : 0);
        message.setNotified(!passThrough);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        // Restricts delivery to this app's own receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        idle();
    }

    /** Runs the HipuService start the receiver asked for; null when it asked for none. */
    private Intent runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(HipuService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records a started service, it does not run it, so the service is
            // built here and given one start command with start id 1.
            Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);
            idle();
        }
        return started;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushShowsItsNotificationWhichOpensTheArticle() throws Exception {
        deliver(push("doc001", "Tiny robot learns to sort socks"), true);
        Intent started = runStartedService();
        assertNotNull("the receiver started no service", started);
        // The service start must carry exactly these extras. A missing extra reads as the default
        // 0 and fails.
        assertEquals(10, started.getIntExtra("service_type", 0));
        assertEquals(2, started.getIntExtra("push_platform", 0));

        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Tiny robot learns to sort socks", shadowOf(shown).getContentTitle().toString());

        // Sending the content intent is what a tap does. The resulting NewsActivity start is
        // recorded, not launched.
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built from the recorded intent and loads the article asynchronously. The
        // extra idling lets it settle before the checks that it stayed open and that its card
        // holds the pushed id and title.
        NewsActivity article = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertFalse(article.isFinishing());
        assertEquals("doc001", article.mCard.docId);
        assertEquals("Tiny robot learns to sort socks", article.mCard.title);
    }

    @Test
    public void aTappedXiaomiNotificationOpensTheArticleAtOnce() {
        // A message that is not pass-through starts NewsActivity directly, with no HipuService
        // round trip.
        deliver(push("doc002", "Second"), false);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("doc002", open.getStringExtra("docid"));
        assertEquals(11, open.getIntExtra("source_type", 0));
    }

    @Test
    public void theSamePushIsShownOnce() {
        // The identical payload is delivered twice and its service is run each time. The second
        // run must add no notification.
        deliver(push("doc003", "Once"), true);
        runStartedService();
        deliver(push("doc003", "Once"), true);
        runStartedService();
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void aPushOfNoKnownTypeOrBadJsonIsDropped() {
        deliver("{\"payload\":{\"rtype\":\"unknown\",\"rid\":\"doc004\",\"aps\":{\"title\":\"x\"}}}", true);
        // Neither an unknown rtype nor text that is not JSON starts a service or posts anything.
        assertNull(shadowOf(app).getNextStartedService());
        deliver("not json", true);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(notifications()).size());
    }
}

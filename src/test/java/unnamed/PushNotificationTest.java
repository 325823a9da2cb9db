/*
 * Drives PushNotificationHelper directly inside a Robolectric application. A PushPayload is turned
 * into a Notification, and the intents it carries are read back through the shadows of its
 * PendingIntents. The helper records the ids it has notified in the static set notifiedIds, which
 * outlives a single test, so setUp clears it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A news push becomes a notification that opens the pushed document as a push (source type 11);
 * swiping it away tells HipuService which one went; one document never gets two ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without the clear, an id left by an earlier test could make the contains check pass for
        // the wrong reason.
        PushNotificationHelper.notifiedIds.clear();
    }

    /**
     * Only docId and title vary. The summary is derived from the title, and type is always news,
     * which is the value isNewsPushType accepts.
     */
    private static PushPayload push(String docId, String title) {
        PushPayload payload = new PushPayload();
        payload.docId = docId;
        payload.title = title;
        payload.summary = title + " summary";
        payload.type = "news";
        return payload;
    }

    @Test
    public void notificationOpensThePushedDocument() {
        PushPayload payload = push("doc9", "Chairs of the year");
        Notification notification = PushNotificationHelper.getNotification(app, payload, payload.title);
        assertNotNull(notification);
        // The id is asked for after getNotification and then found in notifiedIds. This shows that
        // building the notification records the same id getNotifyId computes from the payload.
        int id = PushNotificationHelper.getNotifyId(payload);
        assertTrue(PushNotificationHelper.notifiedIds.contains(id));

        // getSavedIntent returns the Intent the PendingIntent was built from, so its target class
        // and extras can be checked without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.wellatro.news.ui.content.NewsActivity", open.getComponent().getClassName());
        assertEquals("doc9", open.getStringExtra("docid"));
        assertEquals(11, open.getIntExtra("source_type", 0));

        Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals("com.wellatro.news.HipuService", dismissed.getComponent().getClassName());
        assertEquals(id, dismissed.getIntExtra("delete_id", -1));
    }

    @Test
    public void onlyContentPushesOpenSomething() {
        assertTrue(PushNotificationHelper.isNewsPushType("news"));
        assertFalse(PushNotificationHelper.isNewsPushType("ping"));
        assertFalse(PushNotificationHelper.isNewsPushType(null));
    }

    @Test
    public void idsFollowTheDocument() {
        // Two payloads with the same docId but different titles get equal ids, and a different
        // docId gives another id. The id therefore depends on the document and not on the text.
        assertEquals(PushNotificationHelper.getNotifyId(push("a", "x")), PushNotificationHelper.getNotifyId(push("a", "y")));
        assertNotEquals(PushNotificationHelper.getNotifyId(push("a", "x")), PushNotificationHelper.getNotifyId(push("b", "x")));
    }
}

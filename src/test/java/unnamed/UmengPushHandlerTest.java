/*
 * Calls the handlers that PushManager.initPush installs on the Umeng PushAgent with hand-built
 * UMessages, and watches what the application starts through its Robolectric shadow. setUp runs
 * pending main-looper work and clears the started-service queue before initPush, so only the
 * handlers' own starts are seen. The message test then runs HipuService itself to count the
 * notifications it posts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.wellatro.news.HipuService;
import com.wellatro.news.ui.content.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Umeng push as PushManager sets it up: a pass-through message goes to HipuService (platform 1),
 * which shows the notification; a tapped Umeng notification opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengPushHandlerTest {
    /**
     * A news push for doc006, with its title and alert inside aps, in the same shape
     * PushPayload.fromJson reads.
     */
    private static final String PUSH = "{\"payload\":{\"rtype\":\"news\",\"rid\":\"doc006\",\"rstype\":\"normal\","
            + "\"aps\":{\"title\":\"Sixth\",\"alert\":\"Sixth news\"}}}";
    private Application app;
    private PushAgent agent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        new PushManager(app).initPush();
        agent = PushAgent.getInstance(app);
    }

    private static UMessage message(String custom) {
        UMessage m = new UMessage();
        m.custom = custom;
        m.text = "text";
        return m;
    }

    @Test
    public void aPassThroughMessageShowsItsNotification() throws Exception {
        // The JSON travels in the message's custom field. The text field is set as well, but no
        // assertion relies on it.
        agent.getMessageHandler().dealWithCustomMessage(app, message(PUSH));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(HipuService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("push_platform", 0));

        // The started intent is handed to a real HipuService, which is created and given one start
        // command with start id 1.
        Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);
        // The short sleep and the idle let any work the command queued finish before the
        // notifications are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void aTappedNotificationOpensTheArticle() {
        agent.getNotificationClickHandler().dealWithCustomAction(app, message(PUSH));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("doc006", open.getStringExtra("docid"));
    }

    @Test
    public void anUnparsableMessageIsDropped() {
        agent.getMessageHandler().dealWithCustomMessage(app, message("{broken"));
        shadowOf(Looper.getMainLooper()).idle();
        // A custom field that is not valid JSON starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

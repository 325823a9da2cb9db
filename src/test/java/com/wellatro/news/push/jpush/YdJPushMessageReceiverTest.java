/*
 * Sends JPush broadcasts the way the SDK addresses them, with the package name as category and a
 * message id extra, then checks what the receiver starts. A custom message must start HipuService
 * with service type 10, and running that service must post one notification. An opened
 * notification must start NewsActivity for the payload's rid, and an empty message starts nothing.
 * Each step drains the main looper once instead of sleeping in rounds.
 */
package com.wellatro.news.push.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.wellatro.news.HipuService;
import com.wellatro.news.ui.content.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * JPush broadcasts as the SDK sends them to the app's category: a custom message becomes
 * HipuService's push notification; a tapped JPush notification opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class YdJPushMessageReceiverTest {
    /**
     * rid doc005 is the id the tap test expects back in the docid extra.
     */
    private static final String PUSH = "{\"payload\":{\"rtype\":\"news\",\"rid\":\"doc005\",\"rstype\":\"normal\","
            + "\"aps\":{\"title\":\"Fifth\",\"alert\":\"Fifth news\"}}}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    private void send(String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra(key, value);
        // Every broadcast carries the same message id, m1.
        intent.putExtra(JPushInterface.EXTRA_MSG_ID, "m1");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCustomMessageShowsItsNotification() throws Exception {
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, PUSH);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(HipuService.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("service_type", 0));

        // The service is run by hand. The test sleeps 300 ms so work off the main thread can
        // finish before the looper is drained and notifications are counted.
        Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void aTappedNotificationOpensTheArticle() {
        // For an opened notification the payload travels in EXTRA_EXTRA, not EXTRA_MESSAGE.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, PUSH);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("doc005", open.getStringExtra("docid"));
        // An activity started from a receiver's context has no task of its own, so the intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anEmptyMessageIsDropped() {
        // An empty string as the message must start no service.
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "");
        assertNull(shadowOf(app).getNextStartedService());
    }
}

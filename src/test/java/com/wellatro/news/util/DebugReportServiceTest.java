package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.HipuService;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;
import newsserver.PlatformHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * A "debug" push (here through Xiaomi) reaches HipuService, which starts DebugReportService: it
 * sends a report of this device and user to the server. Until a report has gone out the request
 * stays pending, and the profile screen's check starts the service again.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugReportServiceTest extends NewsServerPerClass {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        UserInfo user = new UserInfo();
        user.userId = 4711;
        GlobalDataCache.getInstance().setAccount(user);
    }

    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void tearDown() {
        GlobalDataCache.getInstance().setAccount(null);
        System.setProperty("news.server", server.getAddress());
    }

    /** The debug push as Xiaomi delivers it, on to HipuService and to the report service, which runs. */
    private void debugPush() throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"payload\":{\"rtype\":\"debug\",\"aps\":{\"title\":\"send log\"}}}");
        message.setPassThrough(1);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(HipuService.class, NewsServerRule.startedService(HipuService.class)).create().startCommand(0, 1);
        Intent report = NewsServerRule.startedService(DebugReportService.class);
        assertNotNull("the debug push did not start DebugReportService", report);
        DebugReportService service = Robolectric.buildService(DebugReportService.class, report).create().startCommand(0, 2).get();
        assertTrue(NewsServerRule.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void aDebugPushSendsTheReportOnce() throws Exception {
        List<String> uploads = PlatformHandler.of(server).logUploads;
        uploads.clear();
        debugPush();
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("user: 4711"));

        // sent: the profile screen's check has nothing to send
        DebugReportService.checkAndLaunch(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aReportThatDidNotGoOutIsSentAgain() throws Exception {
        // no server answers
        System.setProperty("news.server", "127.0.0.1:1");
        debugPush();
        System.setProperty("news.server", server.getAddress());

        DebugReportService.checkAndLaunch(app);
        assertNotNull(NewsServerRule.startedService(DebugReportService.class));
    }
}

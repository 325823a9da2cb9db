package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.HipuService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PushPayload;

/**
 * A "debug" push reaching HipuService starts DebugReportService; the request stays pending until a
 * log has gone out (this host has no logcat to read), so a later checkAndLaunch starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugReportServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    private Intent nextStarted(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aDebugPushAsksForTheLogUntilItIsSent() throws Exception {
        PushPayload debug = new PushPayload();
        debug.type = "debug";
        debug.title = "send log";
        Intent push = new Intent(app, HipuService.class);
        push.putExtra("service_type", HipuService.SERVICE_PUSH);
        push.putExtra("pushdata", debug);
        Robolectric.buildService(HipuService.class, push).create().startCommand(0, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        Intent report = nextStarted(DebugReportService.class);
        assertNotNull("the debug push did not start DebugReportService", report);
        Robolectric.buildService(DebugReportService.class, report).create().startCommand(0, 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // no log could be read: still pending, so the profile screen's check starts it again
        DebugReportService.checkAndLaunch(app);
        assertNotNull(nextStarted(DebugReportService.class));
    }

    @Test
    public void withoutADebugPushNothingIsSent() {
        DebugReportService.checkAndLaunch(app);
        assertNull(nextStarted(DebugReportService.class));
    }
}

/*
 * Starts a news server and points the app at it through the news.server system property. It then
 * checks that TestLargeScaleActivity's start button logs at least one finished round before stop
 * is pressed. The finally block destroys the activity, stops the server and clears the property,
 * so no later test reaches a stopped server.
 */
package com.wellatro.news.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestLargeScaleActivityTest {

    @Test
    public void startLogsRoundsUntilStopped() throws Exception {
        NewsServer server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
        ActivityController<TestLargeScaleActivity> controller = Robolectric.buildActivity(TestLargeScaleActivity.class).setup();
        try {
            TestLargeScaleActivity activity = controller.get();
            TextView log = (TextView) activity.findViewById(R.id.log_text);
            activity.findViewById(R.id.start).performClick();
            // Polls for up to ten seconds for the text Times 1. The main looper is idled each
            // round so the worker's log updates get posted.
            long end = System.currentTimeMillis() + 10000;
            while (!log.getText().toString().contains("Times 1") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            activity.findViewById(R.id.stop).performClick();
            // let the round under way answer, so the worker sees the stop and ends
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The whole log is the failure message, so a failing run shows what was logged.
            assertTrue(log.getText().toString(), log.getText().toString().contains("Times 1"));
        } finally {
            controller.destroy();
            server.stop();
            System.clearProperty("news.server");
        }
    }
}

/*
 * Sends a text share containing a link into the receiving activity as a guest, finds the service
 * it starts among the app's others, and runs that service by hand to check its saved toast.
 * Robolectric records started services without running them, so the test builds the service from
 * the recorded intent and calls startCommand itself. The server comes from NewsServerPerClass. The
 * closing idle rounds give the sync the service starts time to run before the test ends.
 */
package com.wellatro.news.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * A link shared into the app from another app is saved as a favourite by the share service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class ReceiveShareActivityTest extends NewsServerPerClass {
    /**
     * Sleeps 100 ms of real time for background threads, then runs whatever the main looper has
     * queued. One call therefore covers work that posts back from another thread.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSharedLinkIsSaved() throws Exception {
        NewsServerRule.guestSignIn();

        // The shared text mixes words and a URL on a local port, the way other apps send a text
        // share.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "A page worth reading http://127.0.0.1:1/page.html");
        ReceiveShareActivity receiver = Robolectric.buildActivity(ReceiveShareActivity.class, send).setup().get();
        Intent service = shadowOf(receiver).getNextStartedService();
        // the app starts its own services too
        while (service != null && !ReceiveShareService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(receiver).getNextStartedService();
        }
        assertNotNull("the share service was not started", service);
        idle();
        assertTrue(receiver.isFinishing());

        // Passes flags 0 and start id 1 to startCommand.
        Robolectric.buildService(ReceiveShareService.class, service).create().startCommand(0, 1);
        String saved = receiver.getString(R.string.share_saved);
        // Polls for up to 50 rounds, about 5 s of sleeping, until the latest toast text equals
        // share_saved.
        for (int i = 0; i < 50 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // the favourites sync the service starts runs on against the server for a moment
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }
}

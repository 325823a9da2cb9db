/*
 * Drives SplashActivity against a local NewsServer, checking the splash ad it shows, its reports
 * and monitor calls, and its tap, skip and timeout paths, as well as the fall-back when no server
 * answers. A test that needs a server calls startServer first, which points the news.server
 * property at it and clears AdHandler. open() then reopens the ad database session and raises the
 * config times before building the activity. waitForSplash pumps the main looper until a fragment
 * appears or the activity finishes. tearDown drains the serial AsyncTask queue and clears the
 * property, so nothing carries into the next test.
 */
package com.wellatro.ad.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.wellatro.ad.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.AdHandler;
import newsserver.NewsServer;
import newsserver.NewsServerRule;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AdConfigManager;
import unnamed.AdDaoProvider;
import unnamed.SplashScreenFragment;

/**
 * The splash screen of a returning user (WelcomeActivity opens it): it asks the news server for
 * its splash ad, fetches the ad's image and shows it for the ad's time, then opens the home
 * screen; a tap on the ad opens its landing page. Without an answer from the server it goes home
 * at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    /**
     * Stays null in the test that runs without a server, which tearDown allows for.
     */
    private NewsServer server;

    private void startServer() throws Exception {
        server = NewsServer.start(0);
        // The app under test finds the server through this property, so it has to be set before
        // open() builds the activity.
        System.setProperty("news.server", server.getAddress());
        AdHandler.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the splash stores the server's answer again on a background task (SplashAdTask), which would otherwise
        // prune the next test's splash images from the shared ad database
        CountDownLatch stored = new CountDownLatch(1);
        // A task queued on the same serial executor runs only after the tasks before it,
        // SplashAdTask among them, so its count-down marks that store as done; the wait gives up
        // after 10 s.
        AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
        stored.await(10, TimeUnit.SECONDS);
        System.clearProperty("news.server");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the main looper until the splash shows its fragment, or goes home without one. The ad's skip button
     * counts its time down frame by frame, and each frame moves the looper's clock: one idle may run the whole
     * display time, so the splash may already be finishing when its fragment is first seen.
     */
    private static Fragment waitForSplash(SplashActivity splash) throws InterruptedException {
        // A bound of 10 s of real time; null comes back if neither a fragment nor a finish is seen
        // by then.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is due now; the 10 ms sleep below gives network threads time
            // to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = splash.getSupportFragmentManager().findFragmentById(R.id.fragment_container1);
            // The finishing check covers the path with no ad, where the splash goes home without
            // adding a fragment and shown is null.
            if (shown != null || splash.isFinishing()) {
                return shown;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Whether the ad server got the splash ad's report of this event (reports go out on a worker). */
    private static boolean reported(String event) throws InterruptedException {
        // Polls every 20 ms for up to 5 s, and counts only reports for aid 1001, the ad the
        // server's splash answer carries.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject report : AdHandler.reports()) {
                if (report.get("aid").getAsLong() == 1001 && event.equals(report.get("event").getAsString())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    private SplashActivity open() {
        // AdDaoProvider keeps its session in a static: it may still be an earlier test's database
        AdDaoProvider.openDatabase();
        // the ad config's waiting and fetch times (a few seconds on a phone) bound the fetch and the image download,
        // which a loaded test machine may exceed
        try {
            // Both times are set to 30000 ms; the JSON is a literal, so the catch only turns a
            // typo in it into a failure.
            AdConfigManager.getInstance().updateConfig(new JSONObject("{\"ad_config\":{\"waiting_time\":30000,\"fetch_time\":30000}}"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        // setup() takes the activity through create, start and resume, which is where the splash
        // sends its ad request.
        return Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
    }

    @Test
    public void showsTheServersSplashAdThenTheHomeScreen() throws Exception {
        startServer();
        SplashActivity splash = open();

        Fragment shown = waitForSplash(splash);
        // waitForSplash can return on a finish as well as on a fragment; the message says which of
        // the two happened, or that time ran out.
        assertTrue("no splash ad, the splash " + (splash.isFinishing() ? "went home" : "still waits"),
                shown instanceof SplashScreenFragment);
        ImageView image = shown.getView().findViewById(R.id.splashScreenImageView);
        // A drawable on the image view shows the ad's image was fetched and set before the
        // fragment was first seen.
        assertNotNull("the ad's image is shown", image.getDrawable());
        assertTrue("no view report", reported("view"));
        assertTrue("the view monitor was not called",
                NewsServerRule.await(() -> AdHandler.monitorHits().contains("/ads/monitor?aid=1001&event=view")));

        // after the ad's time (3 s) the home screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(splash.isFinishing());
        assertEquals(NavibarHomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheAdOpensItsLandingPage() throws Exception {
        startServer();
        SplashActivity splash = open();
        Fragment shown = waitForSplash(splash);

        // The tap comes before any further idling, while the ad's time is still running.
        shown.getView().findViewById(R.id.splashScreenImageView).performClick();

        // the landing page opens over the home (started together, the last one on top): the user comes back
        // from the ad to the home
        assertTrue(splash.isFinishing());
        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", landing.getComponent().getClassName());
        assertEquals(NavibarHomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Only the start of the url is fixed: the server's landing path for aid 1001; anything the
        // app appends after it passes.
        assertTrue(landing.getStringExtra("url").startsWith("http://" + server.getAddress() + "/ads/landing/1001.html"));
        assertTrue("no click report", reported("click"));
        assertTrue("the click monitor was not called",
                NewsServerRule.await(() -> AdHandler.monitorHits().contains("/ads/monitor?aid=1001&event=click")));
    }

    @Test
    public void skippingTheAdOpensTheHome() throws Exception {
        startServer();
        // the skip button's ring then ends at its first frame, so the looper's clock stays before the ad's end
        ValueAnimator.setDurationScale(0);
        SplashActivity splash = open();
        Fragment shown = waitForSplash(splash);
        assertTrue("no splash ad", shown instanceof SplashScreenFragment);
        // Checked before the tap, so the finish that follows comes from the skip and not from the
        // ad's time running out.
        assertTrue("the ad's time is not over yet", !splash.isFinishing());

        shown.getView().findViewById(R.id.skipBtn).performClick();

        assertTrue(splash.isFinishing());
        assertEquals(NavibarHomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A skip is expected to be reported as a close event for aid 1001.
        assertTrue("no close report", reported("close"));
    }

    @Test
    public void withoutTheServerItGoesHomeAtOnce() throws Exception {
        // nothing listens at this address
        System.setProperty("news.server", "127.0.0.1:9");
        // No startServer here, so server stays null for tearDown and AdHandler keeps whatever it
        // held.
        SplashActivity splash = open();

        // Null: the activity finished without ever adding a fragment.
        assertEquals(null, waitForSplash(splash));
        assertTrue(splash.isFinishing());
        assertEquals(NavibarHomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

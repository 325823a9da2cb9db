/*
 * Drives the home screen's Technology channel to check the blossom ad and the pull-to-refresh ad
 * end to end. setUp saves the device and push tokens, opens the ad database, clears the recorded
 * ad reports, logs in as a guest and waits until group g90 is in the user data. tearDown hides the
 * blossom and puts the tokens back. The test runs the splash ad task to store the ads and their
 * pictures, then opens the home at the channel. It uses pull to send drag gestures and step to
 * move the looper's clock until animations and reports appear, and has scans AdHandler's reports
 * for one event of one ad id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.wellatro.ad.ui.blossoms.FlowerView;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import java.io.File;
import java.time.Duration;

import newsserver.AdHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pull-to-refresh and blossom ads of the home's channel: the splash task stores what the
 * splash ad request brought (the refresh ad's picture comes on Wi-Fi); the channel's list finds
 * them by its promotion key (the server's channel field). Once the list is back in place after the
 * user's pull the blossom falls
 * over the screen and reports its impression, a tap opens its landing page and takes it away; the
 * next pull shows the refresh ad in the list's header and reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlossomAndPtrAdTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String deviceToken;
    private String pushToken;
    private NavibarHomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The tokens are saved so tearDown can restore them after the guest login and the test.
        deviceToken = CommonBusinessModule.getInstance().deviceToken;
        pushToken = CommonBusinessModule.getInstance().pushToken;
        AdDaoProvider.openDatabase();
        AdHandler.clear();
        NewsServerRule.bindAudioPlayer();
        // the app started on Wi-Fi, where the refresh ad's picture is fetched
        news.playable("/media/video/none.mp4", 1000);
        NetworkUtils.init(RuntimeEnvironment.getApplication());
        Activity guide = news.open(Activity.class, null);
        new GuestLoginHelper(guide).startGuestLogin(false);
        // The test needs the login's channel data before the home opens; g90 appearing marks that
        // it has arrived.
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g90") != null));
    }

    @After
    public void tearDown() {
        // Removes a blossom left on the home so it does not outlive the test.
        BlossomAdManager.hide(home);
        CommonBusinessModule.getInstance().deviceToken = deviceToken;
        CommonBusinessModule.getInstance().pushToken = pushToken;
    }

    /** Runs the main looper in small steps (its animations move with the clock) until the condition holds. */
    private static boolean step(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The loop runs at most 200 steps of 50 ms of looper time, about 10 s of animation clock,
        // with a 20 ms real sleep per step for background threads.
        for (int i = 0; i < 200; i++) {
            // idleFor advances the looper's clock so delayed messages and animations move on;
            // plain idle would run only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void theHomesChannelShowsItsBlossomAndItsRefreshAdOnAPull() throws Exception {
        // doInBackground is called directly on this thread, so the ads are fetched and stored
        // without an executor.
        new SplashAdTask(new SplashAdController(null, null)).doInBackground(SplashAdUtilsTest.fetch());
        String picture = "http://" + news.server().getAddress() + "/image/ptr_1002.png";
        // The picture is cached under a path built from its url, and the file existing means the
        // download finished.
        assertTrue("no refresh ad picture", NewsServerRule.await(() -> new File(PtrConfigManager.buildCachePath(picture)).exists()));
        // Each of the four petal pictures, numbered 1 to 4, is checked in the same way.
        for (int i = 1; i <= 4; i++) {
            String petal = BlossomAdManager.buildImagePath("http://" + news.server().getAddress() + "/image/blossom_1004_" + i + ".png", "blossom");
            assertTrue("no blossom picture", NewsServerRule.await(() -> new File(petal).exists()));
        }

        // the home opened on its Technology channel, as the channel search opens it
        Activity caller = news.open(Activity.class, null);
        NavibarHomeActivity.launchToChannel(caller, "c_tech", false);
        // The intent that launchToChannel started from the caller is taken back and used to open
        // the home.
        home = news.open(NavibarHomeActivity.class, shadowOf(caller).getNextStartedActivity());
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        NewsListView tech = null;
        // Several lists exist in the home; the one whose channel id is c_tech is kept, the last
        // one if several match.
        for (NewsListView list : Views.findAll(decor, NewsListView.class)) {
            if ("c_tech".equals(list.getChannelId())) {
                tech = list;
            }
        }
        // This copy is effectively final so the lambda below can use it.
        NewsListView techList = tech;
        // The wait lasts until the list has rows and its first refresh is over, so the pull below
        // starts a new refresh.
        assertTrue(step(() -> techList.getRefreshableView().getCount() > 0 && !techList.isRefreshing()));

        // the user's pull refreshes the list; once it is back in place the blossom falls over the screen
        pull(tech, true);
        assertTrue("no blossom after the refresh", step(() -> Views.find(decor, FlowerView.class) != null));
        FlowerView flower = Views.find(decor, FlowerView.class);
        assertTrue(NewsServerRule.await(() -> has(1004, "view")));
        long now = SystemClock.uptimeMillis();
        flower.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The landing page may be started from the application or from the activity, so both
        // shadows are checked.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("http://" + news.server().getAddress() + "/ads/landing/1004.html", started.getStringExtra("url"));
        // A null parent shows the flower was removed from the window.
        assertTrue(flower.getParent() == null);
        assertTrue(NewsServerRule.await(() -> has(1004, "click")));

        // the next pull shows the refresh ad in the list's header; released, the ad is reported
        ImageView ad = (ImageView) Views.find(tech, LoadingLayout.class).getChildAt(0);
        assertTrue("the refresh ad is not in the header", step(() -> ad.getDrawable() != null));
        pull(tech, false);
        // A pull without release leaves the header stretched with the ad in view; the separate
        // ACTION_UP below lets it go.
        assertEquals(View.VISIBLE, ad.getVisibility());
        long t = SystemClock.uptimeMillis();
        tech.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue("no report of the refresh ad", NewsServerRule.await(() -> has(1002, "view")));
    }

    /** A finger drags the list down from its top, and lifts when release is true. */
    private static void pull(NewsListView list, boolean release) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger moves in 10 px steps from y 110 to 600, 50 moves in all, with event times
        // spread out so the drag reads as a steady pull.
        for (int y = 110; y <= 600; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        if (release) {
            // The up event comes after the last move at y 600, so the list is released at full
            // stretch.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        }
    }

    private static boolean has(long aid, String event) {
        for (JsonObject report : AdHandler.reports()) {
            // Both the event and the aid must match, so a click report of the same ad does not
            // count as its view.
            if (event.equals(report.get("event").getAsString()) && report.get("aid").getAsLong() == aid) {
                return true;
            }
        }
        return false;
    }
}

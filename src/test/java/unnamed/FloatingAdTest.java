/*
 * Follows a floating ad from the splash ad answer to the screen. SplashAdTask stores it in
 * FloatingAdManager, and AdRenderer.showFloatingAd lays it over a plain Activity's decor view.
 * AdHandler on the server records the view and click reports. The ad database is opened and
 * recorded reports are cleared before each test, so only this run's events are found. The first
 * show call only fetches the image and returns null, and the test then polls until a later call
 * returns the view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import newsserver.AdHandler;
import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


/**
 * The floating ad: the splash ad request's floating ads are stored by the splash task; the first
 * time the home screen asks for one its image is fetched, the next time it is laid over the screen,
 * its impression is reported, and a tap opens its landing page and reports the click.
 */
@RunWith(RobolectricTestRunner.class)
// the overlay decodes the ad's picture file
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingAdTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        // Opened before SplashAdTask stores anything.
        AdDaoProvider.openDatabase();
        AdHandler.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void theStoredFloatingAdIsLaidOverTheScreenAndOpensItsPage() throws Exception {
        SplashAdRequest request = SplashAdUtilsTest.fetch();
        // doInBackground runs directly on the test thread, so the floating ads are stored before
        // the next line reads them; the controller gets nulls because only storage is used here.
        new SplashAdTask(new SplashAdController(null, null)).doInBackground(request);
        assertEquals(1003, FloatingAdManager.getInstance().getAllCards().get(0).getAid());

        controller = Robolectric.buildActivity(Activity.class).setup();
        final Activity activity = controller.get();
        final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // Count of decor children before the overlay, so the added views can be found by offset
        // from it.
        int before = decor.getChildCount();
        // the first ask fetches its image
        assertNull(AdRenderer.showFloatingAd(activity));
        final AdView[] shown = new AdView[1];
        // The array keeps the view from the successful call, since a lambda cannot assign a local
        // variable.
        assertTrue("not shown", NewsServerRule.await(() -> (shown[0] = AdRenderer.showFloatingAd(activity)) != null));
        assertEquals(1003, shown[0].getAid());
        // mask, image and close button
        assertEquals(before + 3, decor.getChildCount());
        assertTrue(NewsServerRule.await(() -> has(AdHandler.reports().toArray(new JsonObject[0]), "view")));

        // Added views sit in order: mask at before, image at before + 1, close button at before +
        // 2.
        ImageView image = (ImageView) decor.getChildAt(before + 1);
        image.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The landing page may be started from the application or from the activity, so both
        // shadows are checked.
        if (started == null) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("http://" + news.server().getAddress() + "/ads/landing/1003.html", started.getStringExtra("url"));
        // The tap removes all three overlay views, bringing the child count back to its earlier
        // value.
        assertEquals(before, decor.getChildCount());
        assertTrue(NewsServerRule.await(() -> has(AdHandler.reports().toArray(new JsonObject[0]), "click")));
    }

    /**
     * True only for a report of the given event whose aid is 1003; reports for other ads or events
     * are skipped.
     */
    private static boolean has(JsonObject[] reports, String event) {
        for (JsonObject report : reports) {
            if (event.equals(report.get("event").getAsString()) && report.get("aid").getAsLong() == 1003) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Checks the ad managers that keep ad cards in a local database: IconAdManager returns only cards
 * whose start/expire window holds now, deleteExpiredCards removes the rest, and
 * deleteCardsByValues marks cards expired without removing them. setUp initializes the app-wide
 * singletons the ad code relies on, opens the database and empties both managers' tables, so each
 * test starts with no cards. The template number decides which manager sees a card: a template-17
 * card inserted through IconAdManager is read back only by FloatingAdManager. Cards are built from
 * JSON by card(), and aids() reduces any result list to its ad ids.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ad cards kept in the ad database (ad.db through AdDaoProvider): the icon ads in their time
 * window come back, an expired one is left out and then removed, and a manager sees only its own
 * kind of ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconAdManagerTest {
    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis() used for every card window.
     */
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the app context
        CommonBusinessModule.getInstance().init(app, false);
        ImageLoader.init(app);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        AdModuleContext.getInstance().init(AppConfig.getInstance(), false);
        AppContext.init(app);
        // AdDaoProvider keeps its session in a static: it may still be an earlier test's database
        AdDaoProvider.openDatabase();
        // Both tables are cleared because cards left by an earlier test would otherwise appear in
        // the id lists compared below.
        IconAdManager.getInstance().deleteAllCards();
        FloatingAdManager.getInstance().deleteAllCards();
    }

    /**
     * Builds a card through AdView.fromJson from the given window; tid is derived from the aid
     * (aid 2001 gives "t2001"), and the monitor URL carries the aid so cards can be told apart
     * after storage.
     */
    private static AdView card(long aid, int template, long start, long expire) throws Exception {
        JSONObject json = new JSONObject();
        json.put("aid", aid);
        json.put("tid", "t" + aid);
        json.put("template", template);
        json.put("title", "Ad " + aid);
        json.put("startTime", start);
        json.put("expireTime", expire);
        json.put("clickMonitorUrls", new org.json.JSONArray().put("http://127.0.0.1:1/m?aid=" + aid));
        return AdView.fromJson(json);
    }

    /**
     * Keeps list order; a null list gives an empty list, so a manager that returns null compares
     * as having no cards.
     */
    private static List<Long> aids(List<AdView> cards) {
        List<Long> aids = new ArrayList<>();
        if (cards != null) {
            for (AdView card : cards) {
                aids.add(card.getAid());
            }
        }
        return aids;
    }

    @Test
    public void storesCardsAndReturnsThoseInTheirTimeWindow() throws Exception {
        long now = System.currentTimeMillis();
        IconAdManager manager = IconAdManager.getInstance();
        // Card 2001 is current (started an hour ago, ends in a day), 2002 ended a day ago, and
        // 2003 is current but uses template 17 instead of 28.
        manager.insertCards(Arrays.asList(
                card(2001, 28, now - HOUR, now + 24 * HOUR),
                card(2002, 28, now - 48 * HOUR, now - 24 * HOUR),
                card(2003, 17, now - HOUR, now + 24 * HOUR)));

        List<AdView> available = manager.getAvailableCards();
        // Only 2001 qualifies: 2002 fails the time check and 2003 belongs to the other manager.
        assertEquals(Arrays.asList(2001L), aids(available));
        // the monitor urls come back from their stored JSON
        assertEquals("http://127.0.0.1:1/m?aid=2001", available.get(0).clickMonitorUrls[0]);

        manager.deleteExpiredCards();
        // Only the current card remains in getAllCards, so the expired card was removed, not just
        // hidden.
        assertEquals(Arrays.asList(2001L), aids(manager.getAllCards()));
        // the floating ad (another kind) is untouched
        assertEquals(Arrays.asList(2003L), aids(FloatingAdManager.getInstance().getAllCards()));
    }

    @Test
    public void deleteByAidMarksOnlyThoseCardsExpired() throws Exception {
        long now = System.currentTimeMillis();
        IconAdManager manager = IconAdManager.getInstance();
        manager.insertCards(Arrays.asList(
                card(2101, 28, now - HOUR, now + 24 * HOUR),
                card(2102, 28, now - HOUR, now + 24 * HOUR)));

        // The aid to match is passed as a Long inside a List of Object.
        manager.deleteCardsByValues(new ArrayList<Object>(Arrays.asList(2101L)));

        // 2101 leaves the available cards yet stays in getAllCards, so deletion by aid marks a
        // card expired rather than removing its row.
        assertEquals(Arrays.asList(2102L), aids(manager.getAvailableCards()));
        assertTrue(aids(manager.getAllCards()).contains(2101L));
    }
}

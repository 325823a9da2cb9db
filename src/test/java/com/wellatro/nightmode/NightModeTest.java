/*
 * Drives the me tab's night button under Robolectric, with a news server that the rule starts for
 * each test. The test opens the home and reaches the me tab through the rule, then taps night. It
 * checks the theme singleton, the cover view and the stored setting. It then opens the settings'
 * font-size dialog to read the colours of its first row, closes it, and taps again to return to
 * day. Night mode is held by a singleton that outlives a test, so it is forced to day both before
 * and after.
 */
package com.wellatro.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.settings.SettingsActivity;
import com.wellatro.news.ui.widgets.listview.FontSizeSelectListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NightModeManager;
import unnamed.ThemeManager;

/**
 * The me tab's night button: the open screen gets the night cover, the choice is kept, and the
 * settings opened next draw their rows in night colours; a second tap turns back to day.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    /**
     * Gives the test its own server, pointed at through the "news.server" property, and closes
     * every screen opened through news.open after the test.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() {
        // The singleton keeps its mode across tests, so each run starts in day whatever an earlier
        // test left.
        NightModeManager.getInstance().setNightMode(false);
    }

    @After
    public void backToDay() {
        // Leaves day mode to the tests that follow, even when an assertion here has failed.
        NightModeManager.getInstance().setNightMode(false);
    }

    private static int background(View view) {
        // Throws ClassCastException if the view's background is not a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theMeTabsButtonTurnsToNightAndIsKept() {
        // Passing a null intent starts the home as the launcher would; meTab clicks its bottom bar
        // and returns the started profile screen.
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        // Kept from before the first tap, so the same container is checked for the cover being
        // added and later removed.
        ViewGroup content = me.findViewById(android.R.id.content);
        Views.click(me.findViewById(R.id.btn_night));

        // The tap must switch ThemeManager as well as NightModeManager, so both singletons are
        // read.
        assertTrue(ThemeManager.getInstance().isNightMode());
        assertNotNull(content.findViewWithTag("nightmode_cover"));
        // kept in preferences
        NightModeManager.getInstance().refresh();
        // refresh is called first so that the result comes from stored preferences rather than the
        // in-memory flag alone.
        assertTrue(NightModeManager.getInstance().isNightMode());

        // the settings' font sizes, a list of themed rows, in night colours
        Views.click(me.findViewById(R.id.btn_settings));
        // The settings screen is built from the intent that the me tab's click recorded as its
        // next started activity.
        SettingsActivity settings = news.open(SettingsActivity.class, shadowOf(me).getNextStartedActivity());
        settings.findViewById(R.id.set_font_size).performClick();
        // The font-size list lives in the dialog's window, not the activity's, so it is searched
        // from the latest dialog's decor view.
        ListView sizes = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FontSizeSelectListView.class);
        // Runs pending main-looper work so that the list has built its rows before getChildAt(0)
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Resources res = me.getResources();
        // Both colours are the night (_nt) variants, compared with the resolved ARGB values of the
        // resources.
        assertEquals(res.getColor(R.color.list_item_bg_nt), background(sizes.getChildAt(0)));
        assertEquals(res.getColor(R.color.list_item_text_nt),
                ((TextView) sizes.getChildAt(0).findViewById(R.id.text1)).getCurrentTextColor());
        // The dialog and the settings screen are closed so that the next tap goes to the me tab
        // again.
        ShadowDialog.getLatestDialog().dismiss();
        settings.onBackPressed();

        Views.click(me.findViewById(R.id.btn_night));
        assertFalse(NightModeManager.getInstance().isNightMode());
        // The second tap removes the tagged cover from the same content view.
        assertNull(content.findViewWithTag("nightmode_cover"));
    }
}

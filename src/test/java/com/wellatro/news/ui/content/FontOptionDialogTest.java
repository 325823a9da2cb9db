/*
 * Checks the article options screen on its own. A plain host activity launches it for a result
 * with a card, and the test builds the options screen from the captured intent. It then taps its
 * views and checks the app font size, the font-change broadcast, the result sent back to the host,
 * the cache of deleted ids, and the night mode with its toggle icon. The server comes from
 * NewsServerPerClass, shared by both tests.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GlobalDataCache;
import unnamed.NewsItem2;
import unnamed.NightModeManager;

/**
 * The article options: a font size applies at once; "not interested" drops the document and
 * tells the article to close; the night toggle switches the mode each tap, its icon showing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FontOptionDialogTest extends NewsServerPerClass {
    @Test
    public void fontSizeAndNotInterested() {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        NewsItem2 card = new NewsItem2();
        card.docId = "doc003";
        // 7 and 1 are passed as given; the launch is read back from the host's queue of activities
        // started for a result.
        FontOptionDialog.launchForResult(article, card, 7, 1);
        Intent started = shadowOf(article).getNextStartedActivityForResult().intent;

        FontOptionDialog options = Robolectric.buildActivity(FontOptionDialog.class, started).setup().get();
        options.findViewById(R.id.txtFont2).performClick();
        // The size applies at once and is announced with the font_size_changed broadcast.
        assertEquals(2, HipuApplication.getInstance().getFontSize());
        assertEquals("com.hipu.wellatro.news_activity.font_size_changed",
                shadowOf(options.getApplication()).getBroadcastIntents().get(0).getAction());

        options.findViewById(R.id.noInterest).performClick();
        // "Not interested" finishes with RESULT_OK and delete set to true, and puts the document's
        // id in the cache of deleted ids.
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertTrue(shadowOf(options).getResultIntent().getBooleanExtra("delete", false));
        assertTrue(GlobalDataCache.getInstance().deletedDocIds.contains("doc003"));
        // Idling runs the work the finish posted before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theNightToggleSwitchesBackAndShowsTheMode() {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        NewsItem2 card = new NewsItem2();
        card.docId = "doc003";
        FontOptionDialog.launchForResult(article, card, 7, 1);
        Intent started = shadowOf(article).getNextStartedActivityForResult().intent;
        FontOptionDialog options = Robolectric.buildActivity(FontOptionDialog.class, started).setup().get();
        ImageView toggle = (ImageView) options.findViewById(R.id.nightModeToggle);

        // Each tap flips night mode, and the icon follows it: sync_on at night, sync_off by day.
        toggle.performClick();
        assertTrue(NightModeManager.getInstance().isNightMode());
        assertEquals(R.drawable.sync_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertFalse(NightModeManager.getInstance().isNightMode());
        assertEquals(R.drawable.sync_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // opened again at night, the toggle shows it on, and a tap brings the day back
        toggle.performClick();
        // The third tap left night mode on, so the new options screen must open with its toggle
        // showing on.
        FontOptionDialog.launchForResult(article, card, 7, 1);
        started = shadowOf(article).getNextStartedActivityForResult().intent;
        toggle = (ImageView) Robolectric.buildActivity(FontOptionDialog.class, started).setup().get().findViewById(R.id.nightModeToggle);
        assertEquals(R.drawable.sync_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertFalse(NightModeManager.getInstance().isNightMode());
        assertEquals(R.drawable.sync_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }
}

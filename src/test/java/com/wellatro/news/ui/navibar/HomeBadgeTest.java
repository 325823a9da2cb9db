/*
 * Tests the badges the home asks the server for, each in two steps. A first home start makes the
 * request, and the test waits until RedPointManager and, for the promotion, the image cache hold
 * the result. A second home, built after the first is gone, must show that result. One test
 * expects the video tab's red dot shown and the first tab's dot hidden. The other expects the
 * big-picture dialog, whose button closes it and starts the news page for the promoted document.
 */
package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.widgets.dialog.BigPicPromptDialog;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.ImageCacheManager;
import unnamed.RedPointManager;

/**
 * The home asks the server for its badges when it starts: the group the server marks (the video
 * tab) shows its red dot when the home shows again, and then the home's first tab shows the server's
 * promotion, whose button opens what it promotes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBadgeTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private static View redDot(NavibarHomeActivity home, int tab) {
        // The index follows the bottom bar's child order, so 0 is the first tab and 1 is the video
        // tab of group g184.
        return ((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(tab).findViewById(R.id.redDot);
    }

    @Test
    public void theMarkedTabShowsItsRedDot() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NavibarHomeActivity first = news.guestHome();
        // Idling inside the wait lets the request's callbacks run on the main looper between
        // checks.
        assertTrue("the badges did not come", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return RedPointManager.getInstance().shouldShow(GlobalDataCache.getInstance().getUserData().findGroup("g184"));
        }));
        // This home only makes the request; finishing it lets the next open build a home that
        // reads the badge already held.
        first.finish();

        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        NewsServerRule.idle();
        // Only the marked group's tab shows a dot.
        assertEquals(View.GONE, redDot(home, 0).getVisibility());
        assertEquals(View.VISIBLE, redDot(home, 1).getVisibility());
    }

    @Test
    public void theFirstTabShowsThePromotion() throws Exception {
        NewsServerRule.bindAudioPlayer();
        // The guest login runs on a plain activity, so no home exists before the user data with
        // group g90 arrives.
        new GuestLoginHelper(news.open(Activity.class, null)).startGuestLogin(false);
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g90") != null));
        // the first tab binds the promotion only if it is there when the tab is built, and the home
        // asks for it as it starts: a start that is not shown fetches it and its picture, the next shows it
        ActivityController<NavibarHomeActivity> first = Robolectric.buildActivity(NavibarHomeActivity.class).create();
        // Both the popup flag and the cached picture must be present before the next home is
        // built, since the dialog shows that picture.
        assertTrue("the promotion did not come", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return RedPointManager.getInstance().shouldShowPopup()
                    && ImageCacheManager.getInstance().getCachedBitmap(ImageCacheManager.TipBubbleType.BigImageForHomepage) != null;
        }));
        first.destroy();

        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        assertTrue("no promotion", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return ShadowDialog.getLatestDialog() instanceof BigPicPromptDialog && ShadowDialog.getLatestDialog().isShowing();
        }));
        Dialog promotion = ShadowDialog.getLatestDialog();
        Button open = promotion.findViewById(R.id.seeBeauty);
        assertEquals("Read it", open.getText().toString());
        // The click both dismisses the dialog and starts the promoted page.
        open.performClick();
        assertFalse(promotion.isShowing());
        Intent next;
        // Other starts may be queued before the news page, so started intents are drained until
        // one targets NewsActivity; if none does, next is null and the extra read below fails.
        while ((next = shadowOf(home).getNextStartedActivity()) != null
                && !NewsActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        // The promoted document reaches the news page through the docid extra.
        assertEquals("doc001", next.getStringExtra("docid"));
    }
}

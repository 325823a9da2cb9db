/*
 * Drives the tutorial end to end against the rule's news server. promotion() signs in and finds
 * the promotion card's clickable layout in the Travel tab, and open() taps it and starts the
 * activity the home recorded. step() polls the fragment container until the wanted stage appears,
 * and list() gives a RecyclerView a fixed size so its rows exist as children. setUp clears the
 * guide flag so each test starts as a user who has not finished the guide.
 */
package com.wellatro.news.ui.yidianhao.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.cardWidgets.WellaTroHaoPromotionCardView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CategoryChooseFragment;
import unnamed.PackageChooseFragment;
import unnamed.UserPreference;

/**
 * The media accounts tutorial, opened as the feed's promotion card opens it: the news server's
 * categories, then the accounts of the picked ones (all preselected), which are followed into the
 * user's g90 group; the closing dialog leads on to the followed accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class WellaTroHaoTutorialActivityTest {
    /**
     * Starts the news server for each test and opens activities against it; its server() handle is
     * what the offline test stops.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Set by promotion() and read by open(), so promotion() must run first.
     */
    private NavibarHomeActivity home;
    /**
     * Set by open(); step() and the assertions read it.
     */
    private WellaTroHaoTutorialActivity tutorial;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test so that the guide-done flag the first test asserts can only be
        // set by that test's own follows.
        UserPreference.getInstance().setYidianhaoGuideSuccess(false);
    }

    /**
     * Signs in as the program does at its first start; the promotion card of the home's Travel
     * channel, its tab clicked on the strip, as the list shows it.
     */
    private View promotion() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        home = news.open(NavibarHomeActivity.class, null);
        // The lambda scans the tab's rows in adapter order and stops at the first row holding a
        // promotion card. It returns null when no row holds one.
        return NewsServerRule.inTab(home, "Travel", "c_travel", rows -> {
            WellaTroHaoPromotionCardView card = null;
            for (int i = 0; card == null && i < rows.getAdapter().getCount(); i++) {
                card = Views.find(Views.row(rows, i), WellaTroHaoPromotionCardView.class);
            }
            // The click target is the card's inner promotion layout, not the card view itself.
            return card == null ? null : card.findViewById(R.id.promotion_layout);
        });
    }

    /** The tutorial as a tap on the promotion card opens it, for a user who has not done it. */
    private void open(View promotion) {
        Views.click(promotion);
        // Robolectric records activity starts rather than performing them, so the home's recorded
        // intent is taken from its shadow and opened through the rule.
        tutorial = news.open(WellaTroHaoTutorialActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private Fragment step(Class<?> kind) throws InterruptedException {
        // Up to 60 rounds, each a 50 ms real sleep plus 200 ms of main-looper time, bound the
        // wait: at most 3 s real and 12 s looper time. After that the loop ends in an
        // AssertionError naming the missing kind.
        for (int i = 0; i < 60; i++) {
            Fragment f = tutorial.getSupportFragmentManager().findFragmentById(R.id.content_container);
            if (kind.isInstance(f)) {
                // Idling once more after the fragment appears lets its pending view work run
                // before the caller reads its views.
                shadowOf(Looper.getMainLooper()).idle();
                return f;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.category_grid);
        // Measuring and laying out at 480 by 1600 makes the recycler bind its rows as children;
        // without it getChildAt would find none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void pickedCategoriesGiveAccountsThatAreFollowed() throws Exception {
        open(promotion());

        Fragment categories = step(CategoryChooseFragment.class);
        RecyclerView grid = list(categories);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Technology", ((TextView) grid.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        // Picks the first two of the three categories; the third stays unpicked.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Moving on needs at least one pick, as the second test shows.
        categories.getView().findViewById(R.id.next_step).performClick();

        Fragment accounts = step(PackageChooseFragment.class);
        RecyclerView rows = list(accounts);
        // the two Technology accounts and the Food one, all chosen
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Gadget Lab", ((TextView) rows.getChildAt(0).findViewById(R.id.wemedia_name)).getText().toString());
        // Every account is already chosen, so next follows all three without a row being touched.
        accounts.getView().findViewById(R.id.next_step).performClick();

        // Uses the same polling budget as step(), here waiting for the finish dialog to become the
        // latest one shown.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() instanceof WellaTroHaoTutorialFinishDialog == false; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof WellaTroHaoTutorialFinishDialog);
        // the news server took the follows: the guide counts as done
        assertTrue(UserPreference.getInstance().isYidianhaoGuideSuccess());

        // The asserted target is NavibarHomeActivity, so the followed accounts are reached through
        // the home screen.
        done.findViewById(R.id.right_button).performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(NavibarHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheBundledCategoriesShowAndNoneIsRefused() throws Exception {
        // The card is found while the server is still up. Only the tutorial runs without it, so
        // its categories must come from the bundled list.
        View add = promotion();
        news.server().stop();
        open(add);
        Fragment categories = step(CategoryChooseFragment.class);
        RecyclerView grid = list(categories);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The third name is asserted to tie the grid to the bundled list.
        assertEquals("Travel", ((TextView) grid.getChildAt(2).findViewById(R.id.category_name)).getText().toString());

        // nothing picked: the next step is refused
        TextView next = categories.getView().findViewById(R.id.next_step);
        next.performClick();
        // The refusal is read from the toast's toastTxt view, so the toast carries a custom layout
        // rather than a plain message.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(tutorial.getString(R.string.select_at_least_one_category),
                ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the container still holds the category step, so the refused click
        // caused no fragment change.
        assertTrue(tutorial.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof CategoryChooseFragment);
    }
}

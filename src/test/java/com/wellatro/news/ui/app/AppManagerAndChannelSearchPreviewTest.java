/*
 * Both tests end in preview. It checks that the started intent targets AppPreviewActivity, opens
 * that activity, waits until its content fragment shows "Stocks" with the subscribe hint gone, and
 * returns the fragment. Each test then checks the fragment's class. One path goes through the app
 * manager's tile at index 1. The other goes through the home's search box, the channel search's
 * hint list and its search button.
 */
package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.search.SearchChannelActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppManageAdapter;
import unnamed.GroupFakeFragment;
import unnamed.GroupWithoutTitleFragment;
import unnamed.TypedItem;

/**
 * The app preview of a group of the two other templates, in a guest's channels: the app manager,
 * opened from the followed list's apps entrance, opens the groupext5 group into the preview without
 * a title, and the stock channel (fromId u25582) found by the channel search opens the preview of
 * the stock group (group_fake), whose tab it is.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerAndChannelSearchPreviewTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The preview's group fragment, once its tab (the stock channel) is shown. */
    private Fragment preview(Intent intent) throws Exception {
        assertEquals(AppPreviewActivity.class.getName(), intent.getComponent().getClassName());
        AppPreviewActivity screen = news.open(AppPreviewActivity.class, intent);
        // A one-element array lets the lambda keep the fragment it found, since a lambda cannot
        // assign a local variable of the method.
        Fragment[] shown = new Fragment[1];
        // The fragment, its view and its "Stocks" text can each appear on a later pass, so all
        // three sit in one awaited condition. Short-circuiting keeps getView and hasText off a
        // null fragment or view.
        assertTrue(NewsServerRule.await(() -> (shown[0] = screen.getSupportFragmentManager().findFragmentById(R.id.frag_content)) != null
                && shown[0].getView() != null && Views.hasText(shown[0].getView(), "Stocks")));
        // For these groups, which the guest already has, the subscribe hint stays gone, unlike the
        // not-yet-added group in AppPreviewActivityTest.
        assertEquals(View.GONE, screen.findViewById(R.id.subscribe_hint).getVisibility());
        return shown[0];
    }

    @Test
    public void theMarketsGroupOpensFromTheAppManagerWithoutATitle() throws Exception {
        NewsServerRule.guestSignIn();
        // the followed list's apps entrance
        APPManageActivity screen = news.openFrom(news.followedEntrance(R.id.yingyonghao), APPManageActivity.class);
        // The tile is taken by position, and adapter item 1 is checked by name before the click,
        // so a reordered manager list fails here rather than in the preview.
        View markets = NewsServerRule.appManagerTile(screen, 1);
        AppManageAdapter adapter = (AppManageAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_appmanage)).getAdapter();
        assertEquals("Markets", ((TypedItem) adapter.getItem(1)).item.name);
        markets.performClick();

        assertTrue(preview(shadowOf(screen).getNextStartedActivity()) instanceof GroupWithoutTitleFragment);
    }

    @Test
    public void theStockChannelFoundBySearchOpensTheStockGroup() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        home.findViewById(R.id.txtSearch).performClick();
        SearchChannelActivity search = news.open(SearchChannelActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edtKeyword)).setText("Stocks");
        RecyclerView hinted = search.findViewById(R.id.hintList);
        // The wait for exactly one hint makes the search button act only after the search has
        // found its single match.
        assertTrue(NewsServerRule.await(() -> hinted.getAdapter().getItemCount() == 1));
        search.findViewById(R.id.btnSearch).performClick();

        assertTrue(preview(shadowOf(search).getNextStartedActivity()) instanceof GroupFakeFragment);
    }
}

/*
 * Signs in as a guest and opens the app manager from the followed list's apps entrance, against
 * the rule's news server. The first test waits for the progress bar to hide and checks that the
 * adapter lists two groups then the add tile. It then taps the tile, enters edit mode and deletes
 * the first group through the confirm dialog. The second test stops the server before opening and
 * expects the empty tip with the progress bar gone.
 */
package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppManageAdapter;
import unnamed.GlobalDataCache;
import unnamed.TypedItem;

/**
 * The app manager, opened as the followed list opens it: the user's groups from the news server
 * but the two home ones are listed with the add tile last; the add tile opens the app adding page,
 * and in edit mode a group is deleted once the server confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class APPManageActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /** Signs in as the program does at its first start; the followed list's apps entrance. */
    private View appsEntrance() throws Exception {
        NewsServerRule.guestSignIn();
        return news.followedEntrance(R.id.yingyonghao);
    }

    /** The app manager as a tap on the followed list's apps entrance opens it. */
    private APPManageActivity open(View apps) {
        return news.openFrom(apps, APPManageActivity.class);
    }

    private static void layout(RecyclerView grid) {
        // An exact 1080 by 1920 pass makes the RecyclerView create its child views, so getChildAt
        // finds the tiles. It is repeated after edit mode changes them.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theGroupsAreListedAddedAndDeleted() throws Exception {
        APPManageActivity screen = open(appsEntrance());
        View progress = screen.findViewById(R.id.pgbar_app_manage);
        // Waits up to sixty idle rounds for loading to end. If it never ends, the count assertions
        // below fail.
        for (int i = 0; i < 60 && progress.getVisibility() == View.VISIBLE; i++) {
            NewsServerRule.idle();
        }
        RecyclerView grid = screen.findViewById(R.id.recycler_appmanage);
        AppManageAdapter adapter = (AppManageAdapter) grid.getAdapter();
        // Home and Video are the user's first two groups, the stock group (group_fake) is not
        // listed: Following and Markets are left, then the add tile
        assertEquals(3, adapter.getItemCount());
        assertEquals("Following", ((TypedItem) adapter.getItem(0)).item.name);
        assertEquals("Markets", ((TypedItem) adapter.getItem(1)).item.name);
        assertEquals(TypedItem.ItemType.ADDITION, ((TypedItem) adapter.getItem(2)).type);
        layout(grid);
        // Child 2 is the add tile, the third adapter item.
        grid.getChildAt(2).findViewById(R.id.img_item_appmanage_icon).performClick();
        assertEquals(AddAppActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The right title button switches the grid to edit mode, which shows a delete badge on
        // each group.
        Views.click(screen.findViewById(R.id.right_button));
        layout(grid);
        View delete = grid.getChildAt(0).findViewById(R.id.img_item_appmanage_editdelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The dialog's left button confirms. The group leaves the adapter only once the server
        // answers, so the loop waits for the count to drop from 3 to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.txv_left_btn).performClick();
        for (int i = 0; i < 60 && adapter.getItemCount() > 2; i++) {
            NewsServerRule.idle();
        }
        assertEquals(2, adapter.getItemCount());
        // The deleted group must also be gone from the cached user data, under its id
        // wellatro_hao.
        assertNull(GlobalDataCache.getInstance().getUserData().getGroup("wellatro_hao"));
    }

    @Test
    public void aFailedLoadShowsTheEmptyTip() throws Exception {
        View apps = appsEntrance();
        // Stopping the server after the entrance is found but before the manager opens makes the
        // manager's load fail.
        news.server().stop();
        APPManageActivity screen = open(apps);
        View empty = screen.findViewById(R.id.empty_app_manage);
        for (int i = 0; i < 60 && empty.getVisibility() != View.VISIBLE; i++) {
            NewsServerRule.idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pgbar_app_manage).getVisibility());
    }
}

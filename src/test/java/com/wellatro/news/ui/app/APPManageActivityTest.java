package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
    private ActivityController<APPManageActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static void layout(RecyclerView grid) {
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theGroupsAreListedAddedAndDeleted() throws Exception {
        // the guest sign-in the program makes at its first start
        Activity caller = NewsServerRule.guestSignIn();
        APPManageActivity.launchActivity(caller);
        controller = Robolectric.buildActivity(APPManageActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        APPManageActivity screen = controller.get();
        View progress = screen.findViewById(R.id.pgbar_app_manage);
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
        grid.getChildAt(2).findViewById(R.id.img_item_appmanage_icon).performClick();
        assertEquals(AddAppActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Views.click(screen.findViewById(R.id.right_button));
        layout(grid);
        View delete = grid.getChildAt(0).findViewById(R.id.img_item_appmanage_editdelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txv_left_btn).performClick();
        for (int i = 0; i < 60 && adapter.getItemCount() > 2; i++) {
            NewsServerRule.idle();
        }
        assertEquals(2, adapter.getItemCount());
        assertNull(GlobalDataCache.getInstance().getUserData().getGroup("wellatro_hao"));
    }

    @Test
    public void aFailedLoadShowsTheEmptyTip() throws Exception {
        news.server().stop();
        controller = Robolectric.buildActivity(APPManageActivity.class).setup();
        APPManageActivity screen = controller.get();
        View empty = screen.findViewById(R.id.empty_app_manage);
        for (int i = 0; i < 60 && empty.getVisibility() != View.VISIBLE; i++) {
            NewsServerRule.idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pgbar_app_manage).getVisibility());
    }
}

package com.wellatro.news.ui.yidianhao.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryChooseFragment;
import unnamed.ChannelGroup;
import unnamed.GlobalDataCache;
import unnamed.PackageChooseFragment;
import unnamed.UserPreference;

/**
 * The media accounts tutorial, opened as the feed's promotion card opens it: the news server's
 * categories, then the accounts of the picked ones (all preselected), which are followed into the
 * user's g90 group; the closing dialog leads on to the followed accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class WellaTroHaoTutorialActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<WellaTroHaoTutorialActivity> controller;
    private ChannelGroup followed;
    private List<ChannelGroup> groups;

    @Before
    public void setUp() throws Exception {
        Store.User reader = news.server().getStore().addUser("follower", "secret1", "Follower", false);
        news.signIn(reader);
        followed = new ChannelGroup();
        followed.groupId = "g90";
        followed.fromId = "g90";
        followed.channels = new ArrayList<>();
        groups = new ArrayList<>(GlobalDataCache.getInstance().getUserData().getGroups());
        GlobalDataCache.getInstance().getUserData().saveGroup(followed);
        UserPreference.getInstance().setYidianhaoGuideSuccess(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        GlobalDataCache.getInstance().getUserData().setGroups(groups);
    }

    private Fragment step(Class<?> kind) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Fragment f = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_container);
            if (kind.isInstance(f)) {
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
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void pickedCategoriesGiveAccountsThatAreFollowed() throws Exception {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        WellaTroHaoTutorialActivity.launchActivity(card);
        Intent intent = shadowOf(card).getNextStartedActivity();
        controller = Robolectric.buildActivity(WellaTroHaoTutorialActivity.class, intent).setup();

        Fragment categories = step(CategoryChooseFragment.class);
        RecyclerView grid = list(categories);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Technology", ((TextView) grid.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        categories.getView().findViewById(R.id.next_step).performClick();

        Fragment accounts = step(PackageChooseFragment.class);
        RecyclerView rows = list(accounts);
        // the two Technology accounts and the Food one, all chosen
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Gadget Lab", ((TextView) rows.getChildAt(0).findViewById(R.id.wemedia_name)).getText().toString());
        accounts.getView().findViewById(R.id.next_step).performClick();

        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() instanceof WellaTroHaoTutorialFinishDialog == false; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof WellaTroHaoTutorialFinishDialog);
        // the news server took the follows: the guide counts as done
        assertTrue(UserPreference.getInstance().isYidianhaoGuideSuccess());

        done.findViewById(R.id.right_button).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NavibarHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheBundledCategoriesShowAndNoneIsRefused() throws Exception {
        news.server().stop();
        controller = Robolectric.buildActivity(WellaTroHaoTutorialActivity.class).setup();
        Fragment categories = step(CategoryChooseFragment.class);
        RecyclerView grid = list(categories);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Travel", ((TextView) grid.getChildAt(2).findViewById(R.id.category_name)).getText().toString());

        // nothing picked: the next step is refused
        TextView next = categories.getView().findViewById(R.id.next_step);
        next.performClick();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(controller.get().getString(R.string.select_at_least_one_category),
                ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof CategoryChooseFragment);
    }
}

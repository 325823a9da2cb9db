package com.wellatro.news.ui.omni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.InterestAdapter2;
import unnamed.NavigationItem;

/**
 * A category page of the explore screens, opened as the web pages' bridge opens it (template,
 * interestId, title): the category's entries from the news server are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviCategoryActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<NaviCategoryActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static ListView categoryList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof InterestAdapter2) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = categoryList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCategoryEntriesAreListed() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NaviCategoryActivity.launchActivity(caller, NavigationItem.TemplateType.NAVI_LEVEL1, "all", "All");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(NaviCategoryActivity.class, intent).setup();
        ListView list = null;
        for (int i = 0; i < 60 && list == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            list = categoryList(controller.get().getWindow().getDecorView());
        }
        assertNotNull(list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Technology", ((NavigationItem) list.getAdapter().getItem(0)).name);
    }
}

/*
 * Opens UserGuideSlideActivity on its own and checks that the pager has three pages. The test
 * moves to the last page, clicks the next_btn that is visible among the pager's children, and
 * expects the home screen to start and the guide to finish.
 */
package com.wellatro.news.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The guide slides: three pages; the last page's button opens the home screen and closes the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideSlideActivityTest {
    /**
     * Kept so tearDown can destroy the guide; it stays null if the test fails before setup.
     */
    private ActivityController<UserGuideSlideActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void lastSlideOpensHome() {
        controller = Robolectric.buildActivity(UserGuideSlideActivity.class).setup();
        UserGuideSlideActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewflipper);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, counting from 0.
        pager.setCurrentItem(2);
        View next = null;
        // The pager keeps more than one page as a child view, so the button is picked by its
        // visibility rather than by child position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.next_btn);
            if (button.getVisibility() == View.VISIBLE) {
                next = button;
            }
        }
        next.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavibarHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

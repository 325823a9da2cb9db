/*
 * Clicks button2 on TestTranslucentStatusBarActivity and checks that ThemeManager's night-mode
 * flag flipped. It then clicks button1 to switch back and destroys the activity in the finally
 * block.
 */
package com.wellatro.news.test;

import static org.junit.Assert.assertNotEquals;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class TestTranslucentStatusBarActivityTest {

    @Test
    public void eachClickSwitchesTheTheme() {
        ActivityController<TestTranslucentStatusBarActivity> controller = Robolectric.buildActivity(TestTranslucentStatusBarActivity.class).setup();
        try {
            // ThemeManager is a shared singleton, so the test compares against whatever mode it
            // finds rather than assuming one.
            boolean before = ThemeManager.getInstance().isNightMode();
            controller.get().findViewById(R.id.button2).performClick();
            assertNotEquals(before, ThemeManager.getInstance().isNightMode());
            // Switch back so later tests see the theme they started with.
            controller.get().findViewById(R.id.button1).performClick();
        } finally {
            controller.destroy();
        }
    }
}

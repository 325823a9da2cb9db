/*
 * Measures an AutoLinearLayout that holds three children 40 px wide at fixed widths and checks the
 * third child's visibility after each pass. The checks show visibility follows the latest measure,
 * not an earlier one.
 */
package com.wellatro.news.ui.widgets.layout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A row that hides the children overflowing its width. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoLinearLayoutTest {

    /**
     * Exact width as given; the height of 20 matches the children's height.
     */
    private static void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void aHiddenChildShowsAgainOnceItFits() {
        AutoLinearLayout row = new AutoLinearLayout(RuntimeEnvironment.getApplication());
        View[] children = new View[3];
        for (int i = 0; i < 3; i++) {
            children[i] = new View(row.getContext());
            row.addView(children[i], new LinearLayout.LayoutParams(40, 20));
        }
        // 40 + 40 = 80 fits in 100, but the third child would need 120, so it is hidden.
        measure(row, 100);
        assertEquals(View.GONE, children[2].getVisibility());

        // wider, all three fit
        measure(row, 200);
        // At 200, all 120 px fit.
        assertEquals(View.VISIBLE, children[2].getVisibility());

        // as wide as at first, with a narrower first child
        children[0].setLayoutParams(new LinearLayout.LayoutParams(10, 20));
        // 10 + 40 + 40 = 90 fits in 100, so the third child shows again.
        measure(row, 100);
        assertEquals(View.VISIBLE, children[2].getVisibility());
    }
}

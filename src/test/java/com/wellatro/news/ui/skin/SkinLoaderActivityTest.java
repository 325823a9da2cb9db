/*
 * Opens the skin picker, checks that it lists one cell per ThemeColor and starts on BLUE, then
 * taps the second cell's check area and expects RED to become the current skin. The skin is read
 * through the static FeedPreloader.getCurrentSkin, so the BLUE assert expects nothing earlier in
 * the process to have changed it.
 */
package com.wellatro.news.ui.skin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FeedPreloader;
import unnamed.ThemeColor;

/**
 * The skin picker lists the skins; tapping one makes it the current skin.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinLoaderActivityTest {

    @Test
    public void tappingASkinSelectsIt() {
        SkinLoaderActivity activity = Robolectric.buildActivity(SkinLoaderActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.id_recyclerview);
        assertEquals(ThemeColor.values().length, grid.getAdapter().getItemCount());
        assertEquals(ThemeColor.BLUE, FeedPreloader.getCurrentSkin());

        // A RecyclerView creates its view holders only during layout, so it is measured and laid
        // out by hand at 480 by 1600. Without this, findViewHolderForAdapterPosition finds no
        // holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_layout).performClick();
        // Runs what the click posted before the current skin is read; position 1 is expected to
        // give RED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeColor.RED, FeedPreloader.getCurrentSkin());
    }
}

/*
 * Checks the channel category screen against a server shared by the whole test class through
 * NewsServerPerClass. After setup, the list shows the first category's channels. Tapping the
 * second gallery item swaps the list to that category's channels. waitFor is the sync point,
 * because the list changes only after the main looper runs the posted result.
 */
package com.wellatro.news.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;
import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CategoryInfo;
import unnamed.ChannelInfo2;

/**
 * The channel categories screen: the server's categories across the top, the selected one's
 * channels below; picking another category loads its channels.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryChannelListActivityTest extends NewsServerPerClass {
    /**
     * Polls up to 60 times, sleeping 50 ms and advancing the main looper 200 ms each round, until
     * the adapter's first item has the expected name. It returns silently on timeout, so the
     * asserts that follow report the failure. Matching the first name, not just a non-empty count,
     * tells the old category's list apart from the new one.
     */
    private static void waitFor(ListAdapter adapter, String firstName) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            if (adapter.getCount() > 0 && firstName.equals(((ChannelInfo2) adapter.getItem(0)).name)) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    @Test
    public void aCategoryListsItsChannels() throws Exception {
        CategoryChannelListActivity screen = Robolectric.buildActivity(CategoryChannelListActivity.class).setup().get();
        ListView channels = (ListView) screen.findViewById(R.id.listview);
        waitFor(channels.getAdapter(), "Technology");
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("Technology", ((ChannelInfo2) channels.getAdapter().getItem(0)).name);

        Gallery categories = (Gallery) screen.findViewById(R.id.gallery);
        assertEquals(2, categories.getAdapter().getCount());
        // Item 1 is read before the tap so its id can be checked against the category that was
        // tapped.
        CategoryInfo life = (CategoryInfo) categories.getAdapter().getItem(1);
        Views.tap(categories, 1);
        waitFor(channels.getAdapter(), "Food");
        assertEquals("cat_life", life.id);
        assertEquals("Food", ((ChannelInfo2) channels.getAdapter().getItem(0)).name);
    }
}

/*
 * Opens the channel search the way a user does: from a channel list's search box, using the intent
 * that click started. It then checks the hint list that the news server rule fills. The controller
 * is kept in a field so tearDown can destroy the activity even when an assertion fails, and
 * openSearch must run before anything reads it. The second test clears the keyword and types the
 * same word again. It checks that the hints empty at once and then fill again for the repeated
 * word.
 */
package com.wellatro.news.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.lists.ContentListActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The channel search, opened by a channel list's search box with the channel's name to search at
 * once: the matching channels of the news server are listed as hints, as the list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Null until openSearch runs; tearDown skips destroy in that case.
     */
    private ActivityController<SearchChannelActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void aKeywordIsSearched() throws Exception {
        openSearch();
        RecyclerView hints = controller.get().findViewById(R.id.hintList);
        // the news server's channel of that name is the first hint, as the list shows it
        TextView[] title = new TextView[1];
        // Each poll measures and lays out the list at a fixed 480x800 size, so child views exist
        // for the current adapter contents before the first child's title is read. The one-element
        // array carries the found view out of the lambda for the asserts below.
        assertTrue(NewsServerRule.await(() -> {
            hints.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            hints.layout(0, 0, 480, 800);
            title[0] = hints.getChildCount() == 0 ? null : hints.getChildAt(0).findViewById(R.id.txtTitle);
            return title[0] != null && "Technology".equals(title[0].getText().toString());
        }));
        assertEquals(View.VISIBLE, hints.getVisibility());
        assertEquals(1, hints.getAdapter().getItemCount());
        assertEquals("Technology", title[0].getText().toString());
    }

    @Test
    public void theSameWordTypedAgainAfterClearingIsSearchedAgain() throws Exception {
        openSearch();
        RecyclerView hints = controller.get().findViewById(R.id.hintList);
        EditText box = controller.get().findViewById(R.id.edtKeyword);
        // Waits for the first search, run for the keyword the list passed in, to produce its
        // single hint.
        assertTrue(NewsServerRule.await(() -> hints.getAdapter().getItemCount() == 1));
        box.setText("");
        // Checked without waiting: clearing the box must empty the hints synchronously.
        assertEquals(0, hints.getAdapter().getItemCount());
        box.setText("Technology");
        assertTrue(NewsServerRule.await(() -> hints.getAdapter().getItemCount() == 1));
    }

    /**
     * Taps the search box of a channel's list (the Technology channel, opened from its row on the
     * Technology feed's card of channels to follow) and opens the screen it starts.
     */
    private void openSearch() throws Exception {
        ContentListActivity list = news.channelCardList("Technology");
        // Waits on the rule's pending requests so the click lands on a list that has finished
        // loading.
        NewsServerRule.awaitRequests();
        Views.click(list.findViewById(R.id.search_box_container));
        // The search activity is built from the intent the click recorded, so it receives whatever
        // extras the list put there.
        controller = Robolectric.buildActivity(SearchChannelActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }
}

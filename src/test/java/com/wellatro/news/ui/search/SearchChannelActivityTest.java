package com.wellatro.news.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The channel search, opened as a keyword list opens it with its keyword to search at once:
 * the matching channels of the news server are listed as hints.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<SearchChannelActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void aKeywordIsSearched() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SearchChannelActivity.launchSearchActivity(caller, "Sports", "keyword_search", null, null, true, 1, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(SearchChannelActivity.class, intent).setup();
        RecyclerView hints = controller.get().findViewById(R.id.hintList);
        TextView title = null;
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            if (hints.getAdapter().getItemCount() > 0) {
                // the news server's channel of that name is the first hint
                RecyclerView.ViewHolder first = hints.getAdapter().onCreateViewHolder(hints, hints.getAdapter().getItemViewType(0));
                hints.getAdapter().onBindViewHolder(first, 0);
                title = first.itemView.findViewById(R.id.txtTitle);
                if ("Sports".equals(title.getText().toString())) {
                    break;
                }
            }
        }
        assertEquals(View.VISIBLE, hints.getVisibility());
        assertEquals(1, hints.getAdapter().getItemCount());
        assertEquals("Sports", title.getText().toString());
    }
}

package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;

import java.time.Duration;

import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DocStore;
import unnamed.NewsItem;

/**
 * The reading history lists what DocStore kept of the documents read; an entry reopens in the
 * article viewer, and clearing empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryActivityTest {

    @Test
    public void entryReopensAndClearEmpties() {
        NewsItem read = new NewsItem();
        read.docId = "d42";
        read.title = "City opens a new library";
        read.contentType = 0;
        DocStore.addToHistory(read);

        ReadingHistoryActivity activity = Robolectric.buildActivity(ReadingHistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lsv_reading_history);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d42", next.getStringExtra("docid"));

        Views.click(activity.findViewById(R.id.right_button));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}

/*
 * Launches BookInfoActivity with a book uuid extra, waits for the shared per-class news server's
 * reply to fill the title, then checks the header fields and the last row of the chapter list.
 */
package com.wellatro.news.ui.novel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A novel's page: opened with the book's uuid, it shows the book from the news server (title,
 * author, categories) and lists its chapters under the header.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest extends NewsServerPerClass {
    @Test
    public void aNovelShowsItsFactsAndChapters() throws Exception {
        Intent intent = new Intent().putExtra(BookInfoActivity.BOOKINFO_UUID_KEY, "nv_tea_road");
        BookInfoActivity screen = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.txt_bookinfo_title);
        // Polls at most 60 rounds. Each round sleeps 50 ms of real time so a reply from another
        // thread can arrive, then runs 200 ms of main-looper time to deliver it. The loop stops
        // once the title has text, and the assertions below fail if it never does.
        for (int i = 0; i < 60 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals("The Tea Road", title.getText().toString());
        assertEquals("Chen Yu", ((TextView) screen.findViewById(R.id.txt_bookinfo_author)).getText().toString());
        assertEquals("History Travel", ((TextView) screen.findViewById(R.id.txt_bookinfo_category)).getText().toString());

        ListView chapters = (ListView) screen.findViewById(R.id.list_bookinfo);
        // under the header: the chapter-count title row, then the three chapters
        ListAdapter rows = ((HeaderViewListAdapter) chapters.getAdapter()).getWrappedAdapter();
        // The title row plus three chapters gives a count of 4, so index 3 is the third chapter;
        // the cast needs chapter rows to hold Chapter items.
        Object last = rows.getItem(rows.getCount() - 1);
        assertEquals("Chapter 3: Snow on the pass", ((BookInfoData.ChapterList.Chapter) last).name);
    }
}

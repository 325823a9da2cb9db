/*
 * Signs in a guest, opens the shelf through the Following group's entrance and waits for its empty
 * layout. It then opens the book page, taps its add button and waits for the requests to finish.
 * Finally it opens a second shelf instance, which must show the book followed by the add tile. The
 * second instance is needed because the first was built before the book was added.
 */
package com.wellatro.news.ui.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BookShelfItem;

/**
 * The novel bookshelf, opened from the Following group: empty, it offers to find novels; a book
 * added with its page's button is on the shelf the next time it opens, followed by the add tile.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
    /**
     * An instance field, so each test gets its own rule; its open, openFrom and followedEntrance
     * helpers start the screens.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Polls up to 60 rounds, each a 50 ms real sleep plus 200 ms of main-looper time, ending early
     * once done returns true. It never fails by itself on timeout, so every caller asserts
     * afterwards.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    /** The shelf as the Following group's books entrance opens it (the first row of its followed list). */
    private BookShelfActivity openShelf() throws Exception {
        return news.openFrom(news.followedEntrance(R.id.books), BookShelfActivity.class);
    }

    @Test
    public void aBookAddedFromItsPageIsOnTheShelf() throws Exception {
        NewsServerRule.guestSignIn();
        final BookShelfActivity empty = openShelf();
        final View emptyLayout = empty.findViewById(R.id.ll_bookshelf_empty);
        // The empty layout is only shown after the shelf's contents have loaded, so this waits for
        // the first load.
        idleUntil(() -> emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, emptyLayout.getVisibility());

        // the book's page, opened with its uuid as a book card opens it, adds it with its button
        Intent intent = new Intent().putExtra(BookInfoActivity.BOOKINFO_UUID_KEY, "nv_tea_road");
        BookInfoActivity page = news.open(BookInfoActivity.class, intent);
        TextView add = (TextView) page.findViewById(R.id.txt_bookinfo_addbookshelf);
        // it takes taps once it shows the shelf's state
        String notOnShelf = page.getString(R.string.novel_bookinfo_notinbookshelf);
        // Tapping before the label shows the not-on-shelf text could act on a page that has not
        // yet learned the shelf state.
        assertTrue(NewsServerRule.await(() -> add.isShown() && notOnShelf.contentEquals(add.getText())));
        Views.click(add);
        // Waiting for the outstanding requests lets the add reach the server before the shelf is
        // reopened; otherwise the new shelf could still read an empty list.
        assertTrue(NewsServerRule.awaitRequests());

        BookShelfActivity shelf = openShelf();
        final GridView books = (GridView) shelf.findViewById(R.id.grid_bookshelf_books);
        idleUntil(() -> books.getAdapter().getCount() > 0);
        // One book gives two entries: the book at index 0 and the add tile at index 1.
        assertEquals(2, books.getAdapter().getCount());
        assertEquals("The Tea Road", ((BookShelfItem) books.getAdapter().getItem(0)).bookName);
        assertTrue(((BookShelfItem) books.getAdapter().getItem(1)).isAddButton);
    }
}


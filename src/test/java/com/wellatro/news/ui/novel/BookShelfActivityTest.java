package com.wellatro.news.ui.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BookShelfItem;
import unnamed.BookshelfRequest;
import unnamed.RequestCallback;
import unnamed.RequestResult;

/**
 * The novel bookshelf: empty, it offers to find novels; a book added from its page (as
 * BookInfoActivity adds it) is on the shelf the next time it opens, followed by the add tile.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    @Test
    public void aBookAddedFromItsPageIsOnTheShelf() throws Exception {
        final BookShelfActivity empty = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        final View emptyLayout = empty.findViewById(R.id.ll_bookshelf_empty);
        idleUntil(() -> emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, emptyLayout.getVisibility());

        final RequestResult[] added = new RequestResult[1];
        BookshelfRequest add = new BookshelfRequest(BookshelfRequest.Operation.ADD, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                added[0] = result;
            }

            @Override
            public void onCancel() {
            }
        });
        add.setUuids("nv_tea_road");
        add.dispatch();
        idleUntil(() -> added[0] != null);
        assertTrue(add.getApiStatus().isSuccessful());

        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        final GridView books = (GridView) shelf.findViewById(R.id.grid_bookshelf_books);
        idleUntil(() -> books.getAdapter().getCount() > 0);
        assertEquals(2, books.getAdapter().getCount());
        assertEquals("The Tea Road", ((BookShelfItem) books.getAdapter().getItem(0)).bookName);
        assertTrue(((BookShelfItem) books.getAdapter().getItem(1)).isAddButton);
    }
}


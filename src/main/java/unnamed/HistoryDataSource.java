/*
 * Serves the reading history page by page: fetchData reads the requested rows straight from
 * DocStore and hands them back at once as a successful result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The reading history (DocStore) as the article viewer's list. The first page is read on the
 * next main-loop turn, so a callback registered right after construction hears of it; it reaches
 * at least past position, the entry that was opened.
 */
public class HistoryDataSource extends DataSource {
    private final int position;

    public HistoryDataSource(int position) {
        this.position = position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // For position 40 this asks for rows up to 41 unless DEFAULT_COUNT is larger, so
                // the opened entry is always in the first page.
                fetch(0, Math.max(DEFAULT_COUNT, HistoryDataSource.this.position + 1), true);
            }
        });
    }

    @Override
    protected void fetchData(int firstRowKey, int end, boolean refresh) {
        // The count is end minus firstRowKey; for 0 and 41 that is 41 rows.
        ArrayList<NewsItem> items = DocStore.getHistory(firstRowKey, end - firstRowKey);
        onFetchResult(true, items, refresh);
    }
}

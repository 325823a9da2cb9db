/*
 * Serves a keyword search over the local favorites of one dtype as a paged list; every fetch reads
 * the database synchronously and reports success at once.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The local favorites of one tab (dtype) that match a search keyword, as the article viewer's
 * list; position is the entry that was opened.
 */
public class TempNewsDataSource extends DataSource {
    private final int position;
    private final int dtype;

    public TempNewsDataSource(String keyword, int position, int dtype) {
        this.keyword = keyword;
        this.position = position;
        this.dtype = dtype;
    }

    @Override
    protected void fetchData(int firstRowKey, int end, boolean refresh) {
        // the first page reaches past the opened entry
        int count = Math.max(end, position + 1) - firstRowKey;
        // count runs from firstRowKey to whichever is further, end or the opened entry:
        // firstRowKey 0, end 20 and position 35 give 36 rows, so the opened item is always among
        // those loaded.
        ArrayList<NewsItem> items = LocalFavoriteDao.listFavorites(keyword, firstRowKey, count, dtype);
        onFetchResult(true, items, refresh);
    }
}

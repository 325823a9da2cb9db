/*
 * Two NewsDataSource variants: one fetched by a start and count that reports an offset, and one
 * paged source with end detection, load-more and reset.
 */
package unnamed;

public interface DataSourceContract {
    interface OffsetSource extends NewsDataSource {
        void fetchData(int start, int count);

        int getOffset();
    }

    interface PagedSource extends NewsDataSource {
        boolean isEnd();

        boolean startLoadMore();

        void reset();
    }
}

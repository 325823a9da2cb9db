/*
 * Builds a fixed list of bare NewsItems from the doc ids, skipping null and empty ones, and sets
 * loaded and allLoaded at once.
 */
package unnamed;

/**
 * The docs of a topic push, a fixed list of doc ids the article page swipes through; nothing more
 * is fetched from the server.
 */
public class TopicDataSource extends DataSource {

    public TopicDataSource(String[] docIds, String groupId, String groupFromId) {
        this.groupFromId = groupFromId;
        if (docIds != null) {
            for (String docId : docIds) {
                if (docId != null && docId.length() > 0) {
                    NewsItem item = new NewsItem();
                    item.docId = docId;
                    newsList.add(item);
                }
            }
        }
        loaded = true;
        allLoaded = true;
    }

    /**
     * A refresh keeps the list as it is.
     */
    @Override
    protected void fetchData(int firstRowKey, int end, boolean refresh) {
        // Resets fetching without calling onFetchResult, so no result is ever reported from here.
        fetching = false;
    }
}

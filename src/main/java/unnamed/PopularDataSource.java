/*
 * A DataSource for the hot list that also carries a message for its next refresh; only the request
 * it builds differs from the base list.
 */
package unnamed;

/**
 * The hot news list (source types 2 and 5); a pending message is shown on its next refresh.
 */
public class PopularDataSource extends DataSource {
    private String pendingMessage;

    public String getPendingMessage() {
        return pendingMessage;
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    @Override
    protected void buildApi(ChannelNewsApi api, int start, int end, boolean refresh) {
        // The range and refresh flag are passed on as given, while the three other boolean
        // arguments are fixed for this list.
        api.loadHotChannelNews(start, end, true, true, refresh, false);
    }
}

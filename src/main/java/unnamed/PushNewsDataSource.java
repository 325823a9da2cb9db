/*
 * Fetches the pushed-news list through one PushNewsApi at a time and passes the outcome to the
 * base class's onFetchResult.
 */
package unnamed;

/**
 * The pushed news list (source type 14): pages of push/get-push, newest first, each page after the
 * last item shown.
 */
public class PushNewsDataSource extends DataSource {
    private PushNewsApi pending;

    @Override
    protected void fetchData(int firstRowKey, int end, final boolean refresh) {
        pending = new PushNewsApi(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                // A reply from a request that was replaced by a newer fetchData call, or dropped
                // by cancel, is ignored.
                if (result != pending) {
                    return;
                }
                pending = null;
                PushNewsApi api = (PushNewsApi) result;
                // Success needs both a zero status code and a successful api result; the items go
                // on with this request's refresh flag.
                onFetchResult(api.getStatus().getCode() == 0 && api.getApiResult().isSuccessful(), api.getItems(), refresh);
            }

            @Override
            public void onCancel() {
                pending = null;
                onFetchResult(false, null, refresh);
            }
        });
        // A refresh or an empty list starts from the newest; otherwise paging continues after the
        // last item's docId.
        String lastDocId = refresh || newsList.isEmpty() ? null : newsList.get(newsList.size() - 1).docId;
        // The page size is end minus firstRowKey; for example, 0 and 20 ask for 20 items.
        pending.setRequestParams(null, lastDocId, end - firstRowKey);
        pending.dispatch();
    }

    @Override
    public void cancel() {
        // Cleared first, so a late reply fails the identity check above.
        pending = null;
        super.cancel();
    }
}

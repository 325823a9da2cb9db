/*
 * Fetches profile feed pages over the network, one ProfileFeedListRequest per loadFeed call,
 * paging by timestamp. The cursor starts at 0, is sent as last_ts, and advances only after a
 * successful response, so a failed or cancelled load asks for the same page again.
 */
package unnamed;

public class NetworkProfileFeedSource implements ProfileFeedDataSource {
    private String utk;
    private boolean hasMore;
    private long timestamp;

    public NetworkProfileFeedSource(String utk) {
        this.utk = PermissionRequester.checkNotNull(utk);
    }

    @Override
    public void loadFeed(final LoadCallback callback) {
        PermissionRequester.checkNotNull(callback);
        ProfileFeedListRequest request = new ProfileFeedListRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                // Results of any other type are ignored, and the callback is not called for them.
                if (result instanceof ProfileFeedListRequest) {
                    int errCode = result.getResponse().getCode();
                    ProfileFeedListRequest listRequest = (ProfileFeedListRequest) result;
                    boolean isFail = errCode != 0 || !listRequest.getApiResult().isSuccess();
                    if (isFail) {
                        callback.onError();
                    } else {
                        hasMore = listRequest.hasMore();
                        // A response without ts stores -1 here, and that becomes the next last_ts.
                        timestamp = listRequest.getLastTs();
                        callback.onLoaded(listRequest.getUserInfo(), listRequest.getItems(), listRequest.hasMore());
                    }
                }
            }

            @Override
            public void onCancel() {
                callback.onError();
            }
        });
        request.setPageParams(utk, timestamp);
        request.dispatch();
    }
}

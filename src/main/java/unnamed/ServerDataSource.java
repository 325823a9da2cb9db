/*
 * Fetches a range of a channel's news from the server through ChannelNewsApi and reports the
 * outcome to one DataCallback. setRequestParams must be called before fetchData, because fetchData
 * reads channel.channelId. Each fetch resets the stored offset to 0, and a successful response
 * sets it to the fresh count before the callback runs, so getOffset called inside onSuccess
 * returns that response's count.
 */
package unnamed;

public class ServerDataSource implements DataSourceContract.OffsetSource {
    private ChannelInfo2 channel;
    private String channelId;
    private String tag;
    private NewsDataSource.DataCallback callback;
    /**
     * Fresh count of the last successful response; 0 after a fetch starts and after a failed
     * fetch.
     */
    private int offset;

    protected RequestCallback requestListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            // Responses that are not ChannelNewsApi are ignored, and no callback fires for them.
            if (result instanceof ChannelNewsApi) {
                int status = result.getStatus().getCode();

                ChannelNewsApi api = (ChannelNewsApi) result;
                // Success needs both a transport status of 0 and a successful API result;
                // otherwise the API's own error code is reported.
                if (status == 0
                        && api.getApiResult().isSuccessful()) {
                    offset = api.getFreshCount();

                    if (callback != null) {
                        LogUtils.d2("DataSourceContract", "ServerDataSource - fetchData success");
                        callback.onSuccess(api.getItems());
                    }
                } else if (callback != null) {
                    LogUtils.d2("DataSourceContract", "ServerDataSource - fetchData failed");
                    callback.onFailure(api.getApiResult().getErrorCode());
                }
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                LogUtils.d2("DataSourceContract", "ServerDataSource - fetchData failed");
                callback.onFailure(-1);
            }
        }
    };

    @Override
    public void setRequestParams(ChannelInfo2 channel, String docId, String channelId) {
        this.channel = channel;
        this.channelId = channelId;
        this.tag = docId;
    }

    @Override
    public void setCallback(NewsDataSource.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fetchData(int start, int count) {
        LogUtils.d2("DataSourceContract", "ServerDataSource - fetchData " + start + "," + count);
        offset = 0;

        ChannelNewsApi api = new ChannelNewsApi(requestListener);
        api.loadChannel(channelId, channel.channelId, start, count, true, true, false, false);
        api.dispatch();
    }

    @Override
    public int getOffset() {
        return offset;
    }
}

/*
 * Common contract for news sources: callers set the request target and a callback, which receives
 * either the item list or an integer error code.
 */
package unnamed;

import java.util.List;

public interface NewsDataSource {
    interface DataCallback {
        void onSuccess(List<NewsItem> items);

        void onFailure(int error);
    }

    void setRequestParams(ChannelInfo2 channel, String docId, String channelId);

    void setCallback(DataCallback callback);
}

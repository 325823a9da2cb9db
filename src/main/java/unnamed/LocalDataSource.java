/*
 * Implements the paged source over a local cache. setRequestParams stores only the channel, and
 * startLoadMore reads the cache once in a background task. isEnd then reports true until reset.
 * The channel is captured when the load starts, so a later setRequestParams does not redirect a
 * load that is already running.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * The channel's items as last saved to the channel cache (ChannelInfo2.release): NewsListManager
 * shows them before it asks the server. The whole saved list is one page, so after a load the
 * source is at its end until reset.
 */
public class LocalDataSource implements DataSourceContract.PagedSource {
    private ChannelInfo2 channel;
    private NewsDataSource.DataCallback callback;
    private boolean end = false;

    @Override
    public void setRequestParams(ChannelInfo2 channel, String docId, String channelId) {
        this.channel = channel;
    }

    @Override
    public void setCallback(NewsDataSource.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    /**
     * Reads the cache file off the main thread; the items replace the channel's list and go to
     * the callback on the main thread.
     */
    @Override
    public boolean startLoadMore() {
        if (channel == null) {
            // With no channel set, nothing starts, and false tells the caller so.
            return false;
        }
        final ChannelInfo2 target = channel;
        new AsyncTask<Void, Void, ArrayList<NewsItem>>() {
            @Override
            protected ArrayList<NewsItem> doInBackground(Void... params) {
                return ChannelCacheUtils.loadItems(target);
            }

            @Override
            protected void onPostExecute(ArrayList<NewsItem> items) {
                // end becomes true even when the cache gave null or no items; the callback then
                // gets that null or empty list as it is, and the channel's list is left untouched.
                end = true;
                if (items != null && items.size() > 0) {
                    target.items.clear();
                    target.items.addAll(items);
                }
                if (callback != null) {
                    callback.onSuccess(items);
                }
            }
        }.execute();
        return true;
    }

    @Override
    public void reset() {
        end = false;
    }
}

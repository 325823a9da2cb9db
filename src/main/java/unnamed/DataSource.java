/*
 * Keeps one feed list and its paging state. load, refresh and loadMore all go through fetch, which
 * sets fetching and sends a ChannelNewsApi request built by buildApi. The request callback drops
 * any answer that is not for the latest request; onFetchResult then merges the items into
 * newsList, updates loaded, allLoaded and the counters, and reports to every registered callback.
 * Only one fetch runs at a time: fetching blocks refresh and loadMore, and cancel drops the
 * running request so its answer is ignored.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The news of one list (a channel, a keyword, a source...) as the feed views page through it. load
 * fetches the first page, refresh fetches it again on pull-down, loadMore appends the next page.
 * Every fetch ends in BaseCallback.onFetchComplete on the callbacks registered.
 */
public class DataSource {

    /** Told when a fetch ends; fetchMode is PULL_DOWN/PULLDOWN_REFRESH for a first page, LOAD_MORE else. */
    public interface BaseCallback {
        void onFetchComplete(int fetchMode, boolean success, int messageId);
    }

    public static final int PULL_DOWN = 0;
    public static final int PULLDOWN_REFRESH = PULL_DOWN;
    public static final int LOAD_MORE = 1;
    /** Items asked for a page. */
    public static final int DEFAULT_COUNT = 30;

    public String channelId;
    public String channelName;
    public String docId;
    public String channelType;
    public String keyword;
    public String groupFromId;
    /** The list kind of DataSourceFactory: 8 a source's news, 24 a vertical, else a channel. */
    public int sourceType = 1;
    public String sourceName;
    public String verticalId;
    public boolean shouldReadCache = true;
    public boolean fromHot;

    protected ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
    /**
     * register refuses duplicates, and notifyComplete iterates a copy, so a callback may
     * unregister itself while it is being told.
     */
    protected final List<BaseCallback> callbacks = new LinkedList<BaseCallback>();

    protected boolean fetching;
    protected boolean allLoaded;
    protected boolean loaded;
    protected boolean paused;
    /** Items the last fetch returned, and how many of them were new to the list. */
    protected int fetchedCount;
    protected int newItemCount;
    /**
     * This is the request whose answer is still awaited; answers from any other request are
     * dropped, and cancel sets it to null so none is delivered.
     */
    private ChannelNewsApi pendingApi;

    public DataSource() {
    }

    public DataSource(String channelId, String channelName, String docId, String channelType) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.docId = docId;
        this.channelType = channelType;
    }

    // ---- callbacks

    public void setCallback(BaseCallback callback) {
        // Replaces every registered callback with this one, unlike register, which adds.
        callbacks.clear();
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void setFetchCallback(BaseCallback callback) {
        register(callback);
    }

    public void register(BaseCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(BaseCallback callback) {
        callbacks.remove(callback);
    }

    public void registerCallback(BaseCallback callback, Object tag) {
        register(callback);
    }

    public void unregisterCallback(BaseCallback callback) {
        unregister(callback);
    }

    // ---- loading

    /** First load: registers callback and fetches the first page unless a fetch runs or it is loaded. */
    public void load(BaseCallback callback, Object tag) {
        // The tag is not used. The callback is registered even when nothing is fetched, so it
        // hears about the next fetch.
        register(callback);
        if (shouldLoad()) {
            fetch(0, DEFAULT_COUNT, true);
        }
    }

    public void fetch(BaseCallback callback, Object tag) {
        load(callback, tag);
    }

    public void fetchData(BaseCallback callback, Object tag) {
        load(callback, tag);
    }

    /** True while the first page is still to come. */
    public boolean shouldLoad() {
        return !loaded && !fetching;
    }

    /** Fetches the first page again; false when a fetch is already running. */
    public boolean refresh(int mode) {
        // mode is not used: a refresh always asks for items 0..DEFAULT_COUNT and replaces the
        // list.
        if (fetching) {
            return false;
        }
        fetch(0, DEFAULT_COUNT, true);
        return true;
    }

    public void loadMore() {
        if (fetching || allLoaded) {
            return;
        }
        // For example, with 40 items loaded it asks for 40..70 and appends the answer.
        fetch(newsList.size(), newsList.size() + DEFAULT_COUNT, false);
    }

    public void fetchMore() {
        loadMore();
    }

    /** Fetches items start..end; refresh replaces the list, else the items are appended. */
    public void fetch(int start, int end, boolean refresh) {
        fetching = true;
        fetchData(start, end, refresh);
    }

    /**
     * Sends the request for items firstRowKey..end. Subclasses pick the endpoint with
     * buildApi; the result comes back through onNewsLoaded.
     */
    protected void fetchData(int firstRowKey, int end, final boolean refresh) {
        // The one-element array lets onCancel compare against the request object, which is not yet
        // assigned when the anonymous callback is created.
        final ChannelNewsApi[] self = new ChannelNewsApi[1];
        final ChannelNewsApi api = new ChannelNewsApi(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                ChannelNewsApi done = (ChannelNewsApi) result;
                if (done != pendingApi) {
                    return;
                }
                pendingApi = null;
                // A response counts as success only when the status code is 0 and the API result
                // reports success; otherwise the list is left as it was.
                boolean ok = result.getStatus().getCode() == 0 && done.getApiResult().isSuccessful();
                onFetchResult(ok, done.getItems(), refresh);
            }

            @Override
            public void onCancel() {
                if (self[0] != pendingApi) {
                    return;
                }
                pendingApi = null;
                onFetchResult(false, null, refresh);
            }
        });
        buildApi(api, firstRowKey, end, refresh);
        self[0] = api;
        // pendingApi is set before dispatch, so any answer, even one delivered during dispatch,
        // matches the request it belongs to.
        pendingApi = api;
        api.dispatch();
    }

    /** The channel feed; subclasses ask other endpoints. */
    protected void buildApi(ChannelNewsApi api, int start, int end, boolean refresh) {
        // 8 asks for a source's news and 24 for a vertical, using groupFromId with sourceName or
        // verticalId; any other value asks for the feed of channelId.
        if (sourceType == 8) {
            api.loadSourceNews(groupFromId, sourceName, start, end, true, true, refresh);
        } else if (sourceType == 24) {
            api.loadVerticalNews(groupFromId, verticalId, start, end, refresh);
        } else {
            api.loadChannel(groupFromId, channelId, start, end, true, true, refresh, false);
        }
    }

    /** Ends a fetch: merges items into the list and tells the callbacks. */
    protected void onFetchResult(boolean success, List<NewsItem> items, boolean refresh) {
        fetching = false;
        ArrayList<NewsItem> fetched = new ArrayList<NewsItem>();
        // loaded becomes true only on a success that carries items, so after a failed first load
        // shouldLoad stays true and load tries again.
        if (success && items != null) {
            fetched.addAll(items);
            loaded = true;
        }
        fetchedCount = fetched.size();
        if (success) {
            if (refresh) {
                newItemCount = 0;
                // New items are counted against the old list before it is cleared. For example, a
                // list A,B and a refresh returning B,C,D give newItemCount 2 and a list of B,C,D.
                for (NewsItem item : fetched) {
                    if (indexOf(item.docId) < 0) {
                        newItemCount++;
                    }
                }
                newsList.clear();
            } else {
                // On load more, every fetched item counts as new, without checking for items
                // already in the list.
                newItemCount = fetched.size();
            }
            // For example, with DEFAULT_COUNT 30, a load-more page of 14 items ends paging and one
            // of 15 does not; a refresh ends paging only when it returns nothing.
            allLoaded = fetched.isEmpty() || (!refresh && fetched.size() < DEFAULT_COUNT / 2);
            onDataLoaded(null, fetched);
            onFetchSucceeded();
        }
        // The callbacks are told on failure too; a failure keeps the list, allLoaded and
        // newItemCount as they were.
        notifyComplete(refresh ? PULL_DOWN : LOAD_MORE, success, 0);
    }

    /** Appends items to the list. */
    public void onDataLoaded(Object tag, ArrayList<NewsItem> items) {
        if (items != null) {
            newsList.addAll(items);
        }
    }

    /** Hook for subclasses, called with each set of new items. */
    public void onNewsLoaded(BaseCallback callback, ArrayList<NewsItem> newsItems) {
        onDataLoaded(null, newsItems);
    }

    public void onFetchSucceeded() {
    }

    protected void notifyComplete(int mode, boolean success, int messageId) {
        // While paused, the notice is dropped, not queued, so callbacks must read the list again
        // after resume.
        if (paused) {
            return;
        }
        for (BaseCallback callback : new ArrayList<BaseCallback>(callbacks)) {
            callback.onFetchComplete(mode, success, messageId);
        }
    }

    // ---- state

    public ArrayList<NewsItem> getItems() {
        return newsList;
    }

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    public ArrayList<NewsItem> getCardList() {
        return newsList;
    }

    public boolean isFetching() {
        return fetching;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public boolean isEnd() {
        return allLoaded;
    }

    public boolean isLoadFinished() {
        return loaded && !fetching;
    }

    public int getFetchedCount() {
        return fetchedCount;
    }

    public int getNewItemCount() {
        return newItemCount;
    }

    public int getNewCount() {
        return newItemCount;
    }

    public void clearRefreshFlag() {
        newItemCount = 0;
    }

    public void onFirstPageLoaded() {
    }

    public void onListShown() {
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Drops the running request; its result is not delivered. */
    public void cancel() {
        // Clearing fetching lets a new fetch start at once; the old request's answer no longer
        // equals pendingApi and is dropped.
        pendingApi = null;
        fetching = false;
    }

    public void release() {
        cancel();
        callbacks.clear();
    }

    public void destroy() {
        release();
    }

    // ---- items

    public int indexOf(String docId) {
        // A null or empty docId never matches; otherwise the scan is linear over the list.
        if (TextUtils.isEmpty(docId)) {
            return -1;
        }
        for (int i = 0; i < newsList.size(); i++) {
            if (docId.equals(newsList.get(i).docId)) {
                return i;
            }
        }
        return -1;
    }

    public void removeById(String id) {
        removeItem(id, true);
    }

    /** Removes the item with docId id; notify tells the callbacks as after a refresh. */
    public void removeItem(String id, boolean notify) {
        Iterator<NewsItem> it = newsList.iterator();
        while (it.hasNext()) {
            // Only the first item with that docId is removed.
            if (TextUtils.equals(it.next().docId, id)) {
                it.remove();
                if (notify) {
                    // Callbacks get PULL_DOWN with success, the same notice as after a refresh.
                    notifyComplete(PULL_DOWN, true, 0);
                }
                return;
            }
        }
    }

    /** Sets the like state of docId after a like request; likeId is the server's id of it. */
    public void updateLikeCount(String docId, String likeId, int likeCount, boolean liked) {
        int index = indexOf(docId);
        // An unknown docId changes nothing.
        if (index >= 0) {
            NewsItem item = newsList.get(index);
            item.likeId = likeId;
            item.likeCount = likeCount;
            item.isLike = liked;
        }
    }
}

/*
 * Singleton that loads news items for the fixed channel group g90 into the channel's item list,
 * using a server source that fetches by offset and a local cache source. Loading from the cache
 * falls back to a server fetch of the first 30 items when the cache gives nothing, is not at its
 * end, or fails. Server results replace the list when pageOffset is 0; otherwise they are
 * deduplicated against it and appended. The loading flag keeps a new load from starting while one
 * is in flight, and the listener is told the pageOffset each result belongs to. refresh must run
 * before any load, because it sets the request parameters on both sources.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NewsListManager {
    private ChannelInfo2 channel;
    /**
     * Start offset of the current request; 0 means a fresh load that clears the existing items.
     */
    private int pageOffset = 0;
    /**
     * Where the next page starts, set to pageOffset plus the count of leading we-media items in
     * the last batch.
     */
    private int endOffset = 0;
    /**
     * Set only when the server returns an empty batch; cleared by reload and loadFromCache.
     */
    private boolean reachedEnd = false;
    private int newItemCount = 0;
    private String channelId;
    /**
     * Copied from the server source's offset on each successful fetch, and reset to 0 before
     * loadNextPage and reload.
     */
    private int dataOffset;
    private boolean loading;
    private LoadResultListener listener;

    private DataSourceContract.OffsetSource dataSource = new ServerDataSource();
    private DataSourceContract.PagedSource cacheSource = new LocalDataSource();

    private NewsListManager() {
        // The channel may be null here; refresh then creates a default one.
        channel = GlobalDataCache.getInstance().getUserData().getChannel("g90");

        dataSource.setCallback(new NewsDataSource.DataCallback() {
            @Override
            public void onSuccess(List<NewsItem> builtItems) {
                dataOffset = dataSource.getOffset();

                // Even when dedup removes every incoming item, the emptied batch then sets
                // reachedEnd below.
                if (pageOffset == 0) {
                    channel.items.clear();
                } else {
                    removeDuplicates(channel.items, builtItems);
                }
                attachChannelInfo(builtItems);
                // An empty batch leaves items and endOffset as they were, but the listener still
                // receives a success.
                if (builtItems == null || builtItems.size() < 1) {
                    reachedEnd = true;
                } else {
                    channel.items.addAll(builtItems);
                    newItemCount = FeedItemBuilder.countLeadingWeMedia(builtItems);
                    // Example: pageOffset 30 and 12 leading we-media items give endOffset 42.
                    endOffset = newItemCount + pageOffset;
                }

                if (listener != null) {
                    listener.onLoadResult(pageOffset, true, 0);
                }
                // loading is cleared only after the listener runs, so a loadNextPage call made
                // from inside onLoadResult is rejected.
                loading = false;
            }

            @Override
            public void onFailure(int error) {
                // Here loading is cleared before the listener runs, so the listener can start a
                // retry at once.
                loading = false;
                if (listener != null) {
                    listener.onLoadResult(pageOffset, false, error);
                }
            }
        });

        cacheSource.setCallback(new NewsDataSource.DataCallback() {
            @Override
            public void onSuccess(List<NewsItem> builtItems) {
                // A cached batch is used only when it is non-empty and the cache reports its end.
                // Otherwise loading stays true, and the server callback clears it later.
                boolean needRefresh = builtItems == null || builtItems.size() < 1 || !cacheSource.isEnd();
                if (!needRefresh) {
                    // Only the count and the end offset are taken from the cached batch in this
                    // callback.
                    newItemCount = FeedItemBuilder.countLeadingWeMedia(builtItems);
                    endOffset = newItemCount + pageOffset;

                    if (listener != null) {
                        listener.onLoadResult(pageOffset, true, 0);
                    }
                    loading = false;
                } else {
                    dataSource.fetchData(0, 30);
                }
            }

            @Override
            public void onFailure(int error) {
                // A cache failure is not passed to the listener; the server fetch reports instead.
                dataSource.fetchData(0, 30);
            }
        });
    }

    /**
     * Holder class: the instance is built by class initialization on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final NewsListManager INSTANCE = new NewsListManager();
    }

    public static NewsListManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setListener(LoadResultListener listener) {
        this.listener = listener;
    }

    public interface LoadResultListener {
        void onLoadResult(int pageOffset, boolean success, int errorCode);
    }

    /**
     * Ensures the channel and its item list exist, points both sources at them, and uses the
     * group's fromId as channelId when present, otherwise g90.
     */
    public void refresh() {
        if (channel == null) {
            channel = new ChannelInfo2();
            channel.fromId = "u25582";
            channel.channelId = "u25582";
        }
        if (channel.items == null) {
            channel.items = new ArrayList<NewsItem>();
        }

        dataSource.setRequestParams(channel, null, "g90");
        cacheSource.setRequestParams(channel, null, "g90");

        channelId = "g90";

        ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().getChannelGroup("g90");
        if (channelGroup != null && !TextUtils.isEmpty(channelGroup.fromId)) {
            channelId = channelGroup.fromId;
        }
    }

    /**
     * Needs a non-null channel, since it reads channel.channelId. When the stored channel's id
     * differs, it switches to the new channel object with its own item list and re-targets both
     * sources.
     */
    public boolean checkChannelChanged() {
        ChannelInfo2 newChannel = GlobalDataCache.getInstance().getUserData().getChannel("g90");
        if (newChannel != null && !TextUtils.equals(newChannel.channelId, channel.channelId)) {
            channel = newChannel;

            dataSource.setRequestParams(channel, null, "g90");
            cacheSource.setRequestParams(channel, null, "g90");

            channelId = "g90";

            ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().getChannelGroup("g90");
            if (channelGroup != null && !TextUtils.isEmpty(channelGroup.fromId)) {
                channelId = channelGroup.fromId;
            }

            return true;
        }

        return false;
    }

    public boolean canLoadMore() {
        return !reachedEnd;
    }

    /**
     * Continues from endOffset. It returns false without fetching while another load is running.
     */
    public boolean loadNextPage() {
        if (!loading) {
            loading = true;
            pageOffset = endOffset;
            dataOffset = 0;
            newItemCount = 0;
            // The second argument is the end offset (ChannelNewsApi's cend), 30 past the start.
            dataSource.fetchData(pageOffset, pageOffset + 30);
            return true;
        }

        return false;
    }

    /**
     * dataOffset and newItemCount are not reset here, unlike in the other load methods.
     */
    public boolean loadFromCache() {
        if (!loading) {
            loading = true;
            pageOffset = 0;
            endOffset = 0;
            reachedEnd = false;
            // Resets paging; if startLoadMore returns false, loading is cleared so later loads
            // can run.
            boolean started = cacheSource.startLoadMore();
            if (!started) {
                loading = false;
            }
            return started;
        } else {
            return false;
        }
    }

    /**
     * Restarts from offset 0 without touching endOffset; endOffset is recomputed when the result
     * arrives.
     */
    public boolean reload() {
        if (!loading) {
            dataOffset = 0;
            newItemCount = 0;
            reachedEnd = false;
            pageOffset = 0;
            dataSource.fetchData(0, 30);
            loading = true;
            return true;
        }
        return false;
    }

    public List<NewsItem> getItems() {
        return channel.items;
    }

    public int getNewItemCount() {
        return newItemCount;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public void releaseData() {
        channel.release();
        cacheSource.reset();
    }

    public ChannelInfo2 getChannel() {
        return channel;
    }

    /**
     * Removes from source, the incoming batch, every item whose id is already in list. Example:
     * existing ids {a, b} and incoming [b, c] leave [c]. A ConcurrentModificationException stops
     * the loop, and any removals already made remain.
     */
    private void removeDuplicates(List<NewsItem> list, List<NewsItem> source) {
        if (source == null || source.isEmpty() || list == null || list.isEmpty()) {
            return;
        }

        NewsItem item;
        HashSet<String> itemIds = new HashSet<String>(list.size());

        try {
            for (NewsItem newsItem : list) {
                itemIds.add(newsItem.id);
            }
            for (Iterator<NewsItem> it = source.iterator(); it.hasNext(); ) {
                item = it.next();
                if (item != null && itemIds.contains(item.id)) {
                    it.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            // Do nothing.
        }
    }

    /**
     * Stamps each incoming item with the current channel's ids, the g90 group and the device token
     * before they are added to the list.
     */
    private void attachChannelInfo(List<NewsItem> items) {
        if (items == null || items.size() < 1) {
            return;
        }

        for (NewsItem item : items) {
            item.channelId = channel.channelId;
            item.channelFromId = channel.fromId;
            item.groupFromId = "g90";
            item.deviceToken = CommonBusinessModule.getInstance().deviceToken;
        }
    }
}

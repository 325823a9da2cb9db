/*
 * Pulls a user's favorites of one data type from the server page by page and mirrors them into the
 * local favorites store. Each page is requested from the stored last-sync timestamp, and that
 * timestamp advances after every successful page. run posts onStart, onCancel and onFinish to the
 * handler's thread, so callbacks never run on the worker thread. When paging ends, run checks the
 * local count against the server count once per type; a large shortfall resets the timestamp and
 * runs the whole sync again. The processedTypes map supplied by the caller records which types
 * were already checked.
 */
package unnamed;

import android.os.Handler;
import android.util.SparseBooleanArray;

import java.security.InvalidParameterException;
import java.util.LinkedList;

public class FavoriteSyncTask implements Runnable {

    private Handler handler;
    private boolean hasMore = true;
    /**
     * cancel() may be called from another thread while run() loops, so the flag is volatile.
     * fetchPage also sets it itself when a request fails.
     */
    private volatile boolean cancelled = false;
    private TaskCallback callback;
    private int type;
    private SparseBooleanArray processedTypes;

    public FavoriteSyncTask(Handler handler, TaskCallback callback, int type, SparseBooleanArray processedTypes) {
        // A handler is mandatory because every callback is delivered through it, even when no
        // callback is set.
        if (handler == null) {
            throw new InvalidParameterException();
        }
        this.handler = handler;
        this.callback = callback;
        this.type = type;
        this.processedTypes = processedTypes;
    }

    public static long getLastSyncTime(int type) {
        return UserPreference.getInstance().getSyncLastTimeStamp(type);
    }

    public static void setLastSyncTime(long time, int type) {
        UserPreference.getInstance().setSyncLastTimeStamp(time, type);
    }

    /**
     * A zero timestamp makes the next fetchPage clear the local favorites of that kind before
     * saving, which forces a full resync.
     */
    public static void resetSyncTime(int type) {
        setLastSyncTime(0, type);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Restores both loop flags so run can page again from the start after a failed count check.
     */
    private void reset() {
        hasMore = true;
        cancelled = false;
    }

    /*
     * Fetch news from server until nothing left, meanwhile save them into db.
     * If the count check fails, the sync starts over.
     */
    @Override
    public void run() {
        if (callback != null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onStart();
                }
            });
        }
        // The outer loop runs at most twice. verifyFavoriteCount marks the type as processed
        // before checking, so a retry skips verification and returns.
        while (true) {
            while (true) {
                // Paging stops when a page comes back empty (hasMore is false) or when a fetch
                // fails or cancel() is called.
                if (hasMore && !cancelled) {
                    fetchPage();
                } else {
                    break;
                }
            }
            if (callback != null) {
                if (cancelled) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onCancel();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }

            boolean success = true;
            // Verification is skipped for types already marked in processedTypes. In that case
            // success stays true and run returns.
            if (!isProcessed(type)) {
                success = verifyFavoriteCount(type);
                if (!success) {
                    reset();
                    if (callback != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onStart();
                            }
                        });
                    }
                }
            }
            if (success) {
                return;
            }
        }
    }

    private boolean isProcessed(int type) {
        return processedTypes.get(type, false);
    }

    /**
     * 同步结束后，验证一下本地love doc数目与服务器返回数据的差距
     */
    private boolean verifyFavoriteCount(int type) {
        // The type is marked before the request, so even a failed or throwing check is not
        // repeated.
        processedTypes.append(type, true);

        boolean success = true;
        LikeCountRequest countRequest = new LikeCountRequest(null);
        try {
            countRequest.setDataType(type);
            countRequest.executeSync();

            int countOnServer = countRequest.getCount();
            int countOnDisk = LocalFavoriteDao.countFavorites(type);

            // Five missing items are tolerated. With 120 on the server and 110 on disk, 115 > 110
            // fails and the timestamp is reset. With 114 on the server, 109 > 110 is false and the
            // check passes.
            if (countOnServer - 5 > countOnDisk) {
                FavoriteSyncTask.resetSyncTime(type);
                success = false;
            } else {
                LogUtils.i("Favorite", "Favorite count in server: " + countOnServer + ", count in db: " + countOnDisk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private void fetchPage() {
        LikeListRequest likelistRequest = new LikeListRequest(null);
        // Each page asks for up to 100 items newer than the stored timestamp for this type.
        likelistRequest.configure(getLastSyncTime(type), 100, "news", false, type);
        try {
            likelistRequest.executeSync();
        } catch (Exception e) {
            e.printStackTrace();
            // A network exception ends paging the same way as an explicit cancel, so run reports
            // onCancel.
            cancelled = true;
            return;
        }

        if (likelistRequest.getResponse().isSuccess()) {
            // A zero timestamp means a full sync. Jokes and documents live in separate local
            // tables, so only the one matching the type is cleared.
            if (getLastSyncTime(type) == 0) {
                // clear favorites at first fetch
                if (NewsItem.isJoke(type)) {
                    LocalFavoriteDao.clearJokes();
                } else {
                    LocalFavoriteDao.clearDocs();
                }
            }

            long ts = likelistRequest.getTs();
            // The timestamp is stored before items are saved, so the next page continues from the
            // server's ts.
            setLastSyncTime(ts, type);
            LinkedList<ArticleItem> items = likelistRequest.getItems();
            if (items == null || items.isEmpty()) {
                hasMore = false;
            } else {
                LinkedList<ArticleItem> favorites = new LinkedList<>();
                for (ArticleItem item : items) {
                    // Items carrying a doc are deleted locally by id; items without one are
                    // collected and saved together. For joke types the delete always passes true
                    // as the favorite flag.
                    if (item.doc != null) {
                        boolean isFavorite = NewsItem.isJoke(type) || item.isFavorite();
                        LocalFavoriteDao.deleteById(item.id, isFavorite);
                    } else {
                        favorites.add(item);
                    }
                }

                // batch saving
                LocalFavoriteDao.saveAll(favorites);
            }
        } else {
            cancelled = true;
        }
    }

    public interface TaskCallback {
        void onCancel();

        void onStart();

        void onFinish();
    }
}

/*
 * Keeps the user's favorites in the local store in step with the server, and sends tag and delete
 * edits to the server before the local store. loadFavorites shows local data first. When the
 * global change flag is set, it loads the server and database lists in parallel into shared fields
 * and merges them into toSaveToDb and toRefresh. It then deletes the toRefresh entries locally and
 * fetches the toSaveToDb entries from the server in batches before saving them. Results reach the
 * caller through dispatchLocalFavorites, and failures leave HipuApplication.sFavoriteChanged set
 * so the next load syncs again.
 */
package unnamed;

import com.wellatro.news.HipuApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FavoriteManager implements FavoriteService {
    /**
     * Replaced by getInstance whenever the local source reports a different user id.
     */
    private static FavoriteManager instance = null;

    /**
     * Server list written by fetchNetFavorites; mergeFavoriteLists removes entries from it while
     * merging, so size checks made after a merge see only what is left.
     */
    private List<FavoriteItem> netFavorites = new ArrayList<FavoriteItem>();
    /**
     * Database list refilled by fetchDbFavorites and likewise consumed by mergeFavoriteLists.
     */
    private List<FavoriteItem> dbFavorites = new ArrayList<FavoriteItem>();
    /**
     * Receives server items that are new or changed; fetchFromServer then loads them in full and
     * they are saved locally.
     */
    private List<FavoriteItem> toSaveToDb = new ArrayList<FavoriteItem>();
    /**
     * Receives changed items and local items gone from the server list; saveToDb removes them from
     * the local store.
     */
    private List<FavoriteItem> toRefresh = new ArrayList<FavoriteItem>();

    /**
     * Lets the batch loop in fetchFromServer block its io thread until the remote callback for the
     * current batch has run.
     */
    private Object syncLock = new Object();

    private final LocalFavoriteSource localStore;
    private final RemoteFavoriteSource remoteApi;

    private FavoriteManager(LocalFavoriteSource localSource, RemoteFavoriteSource remoteSource) {
        this.localStore = localSource;
        this.remoteApi = remoteSource;
    }

    /**
     * A kept instance also keeps its first remote source; a new remoteSource takes effect only
     * when the user id changes.
     */
    public static FavoriteManager getInstance(LocalFavoriteSource localSource, RemoteFavoriteSource remoteSource) {
        if (FavoriteManager.instance == null) {
            FavoriteManager.instance = new FavoriteManager(localSource, remoteSource);
        } else {
            if (FavoriteManager.instance.localStore.getUserId() != localSource.getUserId()) {
                FavoriteManager.instance = new FavoriteManager(localSource, remoteSource);
            }
        }

        return FavoriteManager.instance;
    }

    public void loadFavorites(final ItemsCallback callback, final FetchGate gate) {
        // With a fresh cache and no pending change flag, the cached list is handed over and no
        // database or network work starts.
        if (!this.localStore.isStale() && !HipuApplication.sFavoriteChanged) {
            this.localStore.loadCachedFavorites(callback);
            return;
        }

        Observable.create(new ObservableOnSubscribe<List<FavoriteItem>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<FavoriteItem>> emitter) throws Exception {
                // A failed read becomes an empty list, so the steps below still run their network
                // checks instead of stopping.
                localStore.loadFavoritesFromDb(new ItemsCallback() {
                    @Override
                    public void onSuccess(List<FavoriteItem> itemList) {
                        emitter.onNext(itemList);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure() {
                        List<FavoriteItem> items = new ArrayList<FavoriteItem>();
                        emitter.onNext(items);
                        emitter.onComplete();
                    }
                });
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Consumer<List<FavoriteItem>>() {
            @Override
            public void accept(List<FavoriteItem> items) throws Exception {
                // Local items are shown at once; wasLocalEmpty decides later whether the caller
                // must get onFailure when nothing else will arrive.
                boolean wasLocalEmpty = true;
                if (items != null && items.size() != 0) {
                    wasLocalEmpty = false;
                    callback.onSuccess(items);
                }

                // Without a connection, or with the change flag clear, the only further action is
                // onFailure when the local list was empty.
                if (NetworkUtils.isConnected()) {
                    if (HipuApplication.sFavoriteChanged) {

                        // Copied to a final local for the nested callbacks. The net and db loads
                        // below run in parallel on io threads. They emit no items and only
                        // complete, so toList emits one empty list once both have finished and
                        // serves only as a join point.
                        final boolean wasEmpty = wasLocalEmpty;
                        // 异步处理
                        Observable.just("net", "db")
                        .flatMap(new Function<String, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(@NonNull String from) throws Exception {
                                // equalsIgnoreCase routes each of the two fixed keys to its
                                // loader; any other string would yield a single error marker.
                                if ("net".equalsIgnoreCase(from)) {
                                    return fetchNetFavorites(1);
                                }

                                if ("db".equalsIgnoreCase(from)) {
                                    return fetchDbFavorites(1);
                                }

                                return Observable.just("error");
                            }
                        })
                        .toList()
                        .observeOn(Schedulers.computation())
                        .toObservable()
                        .doOnNext(new Consumer<List<Object>>() {

                            @Override
                            public void accept(List<Object> o) throws Exception {
                                // Runs after both loads finish and shows the current database
                                // contents before the merge decides what else to do.
                                dispatchLocalFavorites(callback);
                            }
                        })
                        .onErrorReturn(new Function<Throwable, List<Object>>() {
                            @Override
                            public List<Object> apply(@NonNull Throwable o) throws Exception {
                                // A failed load keeps the change flag set so the next
                                // loadFavorites tries again; the returned list lets the chain
                                // complete, so the merge below still runs with whatever the shared
                                // lists hold.
                                HipuApplication.sFavoriteChanged = true;
                                return new ArrayList<Object>();
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Both output lists are reused across loads, so they are emptied
                                // before each merge.
                                toSaveToDb.clear();
                                toRefresh.clear();
                                // Read before the merge because mergeFavoriteLists removes entries
                                // from netFavorites.
                                final boolean hadNetFavorites = netFavorites.size() != 0;
                                mergeFavoriteLists(toSaveToDb, toRefresh, dbFavorites, netFavorites);
                                if ((toRefresh.size() == 0) && (toSaveToDb.size() == 0)) { // all reading items in sync with DB
                                    // Nothing was shown earlier and nothing else will be
                                    // dispatched, so onFailure is posted to the main thread
                                    // through an observable that only completes.
                                    if (wasEmpty) {
                                        Observable.create(new ObservableOnSubscribe<Void>() {
                                            @Override
                                            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                                                emitter.onComplete();
                                            }
                                        })
                                        .subscribeOn(Schedulers.trampoline())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnComplete(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                callback.onFailure();
                                            }
                                        })
                                        .subscribe();
                                    }

                                    // The flag is cleared only when the server returned favorites;
                                    // an empty or failed server load leaves netFavorites empty and
                                    // the flag set.
                                    if (hadNetFavorites) {
                                        HipuApplication.sFavoriteChanged = false;
                                    }
                                } else if (toRefresh.size() == 0) {
                                    // Only new or changed items remain. The flag is set first and
                                    // cleared only after the fetch completes, so a fetch stopped
                                    // by the gate or an error is retried on the next load.
                                    HipuApplication.sFavoriteChanged = true;
                                    fetchFromServer(toSaveToDb, gate)
                                    .subscribeOn(Schedulers.trampoline())
                                    .observeOn(Schedulers.computation())
                                    .doOnComplete(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            dispatchLocalFavorites(callback);
                                            if (netFavorites.size() != 0) {
                                                HipuApplication.sFavoriteChanged = false;
                                            }
                                        }
                                    })
                                    .onErrorReturn(new Function<Throwable, List<FavoriteItem>>() {
                                        @Override
                                        public List<FavoriteItem> apply(@NonNull Throwable throwable) throws Exception {
                                            // A closed gate or a failed batch ends up here,
                                            // showing whatever the database already holds.
                                            HipuApplication.sFavoriteChanged = true;
                                            dispatchLocalFavorites(callback);
                                            return new ArrayList<FavoriteItem>();
                                        }
                                    })
                                    .doOnNext(new Consumer<List<FavoriteItem>>() {
                                        @Override
                                        public void accept(List<FavoriteItem> o) throws Exception {
                                            // Each tag uid listed on a fetched item becomes a link
                                            // from the item's docId to a TagItem carrying that uid
                                            // and the item's user id. This is done before the
                                            // items themselves are saved.
                                            for (FavoriteItem item : o) {
                                                if ((item.tags != null) && (item.tags.size() != 0)) {
                                                    for (String tag : item.tags) {
                                                        TagItem tagItem = new TagItem("");
                                                        tagItem.uid = tag;
                                                        tagItem.userId = item.userId;
                                                        localStore.addTagToItem(item.docId, tagItem);
                                                    }
                                                }
                                            }
                                            localStore.saveFavorites(o, new SaveCallback() {
                                                @Override
                                                public void onResult(int errCode, List<FavoriteItem> itemList, List<FavoriteItem> itemList1) {
                                                    // Every batch's save ends in another dispatch, so
                                                    // the caller can get onSuccess several times during
                                                    // one load.
                                                    dispatchLocalFavorites(callback);
                                                }
                                            });
                                        }
                                    })
                                    .subscribe();
                                } else if (toSaveToDb.size() == 0) {
                                    // Only deletions remain: the toRefresh entries are removed,
                                    // then the database is shown again.
                                    saveToDb(toRefresh)
                                    .subscribeOn(Schedulers.trampoline())
                                    .doOnNext(new Consumer<String>() {
                                        @Override
                                        public void accept(String s) throws Exception {
                                            dispatchLocalFavorites(callback);
                                        }
                                    })
                                    .onErrorReturn(new Function<Throwable, String>() {
                                        @Override
                                        public String apply(@NonNull Throwable throwable) throws Exception {
                                            HipuApplication.sFavoriteChanged = true;
                                            dispatchLocalFavorites(callback);
                                            return "";
                                        }
                                    })
                                    .doOnComplete(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // As in the in-sync case, the flag is cleared only if
                                            // the server list was non-empty.
                                            if (hadNetFavorites) {
                                                HipuApplication.sFavoriteChanged = false;
                                            }
                                        }
                                    })
                                    .subscribe();
                                } else {
                                    // Both lists have entries, and a changed item sits in both.
                                    // The delete therefore runs first, and the fetch starts only
                                    // in its doOnComplete, after the stale copies are gone. A
                                    // delete error is turned into completion, so the fetch still
                                    // runs.
                                    saveToDb(toRefresh)
                                    .subscribeOn(Schedulers.trampoline())
                                    .onErrorReturn(new Function<Throwable, String>() {
                                        @Override
                                        public String apply(@NonNull Throwable throwable) throws Exception {
                                            HipuApplication.sFavoriteChanged = true;
                                            dispatchLocalFavorites(callback);
                                            return "";
                                        }
                                    })
                                    .doOnComplete(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            fetchFromServer(toSaveToDb, gate)
                                            .subscribeOn(Schedulers.trampoline())
                                            .observeOn(Schedulers.computation())
                                            .doOnNext(new Consumer<List<FavoriteItem>>() {
                                                @Override
                                                public void accept(List<FavoriteItem> o) throws Exception {
                                                    for (FavoriteItem item : o) {
                                                        if ((item.tags != null) && (item.tags.size() != 0)) {
                                                            for (String tag : item.tags) {
                                                                TagItem tagItem = new TagItem("");
                                                                tagItem.uid = tag;
                                                                tagItem.userId = item.userId;
                                                                localStore.addTagToItem(item.docId, tagItem);
                                                            }
                                                        }
                                                    }
                                                    localStore.saveFavorites(o, new SaveCallback() {
                                                        @Override
                                                        public void onResult(int errCode, List<FavoriteItem> itemList, List<FavoriteItem> itemList1) {
                                                            dispatchLocalFavorites(callback);
                                                        }
                                                    });
                                                }
                                            })
                                            .onErrorReturn(new Function<Throwable, List<FavoriteItem>>() {
                                                @Override
                                                public List<FavoriteItem> apply(@NonNull Throwable throwable) throws Exception {
                                                    HipuApplication.sFavoriteChanged = true;
                                                    dispatchLocalFavorites(callback);
                                                    return new ArrayList<FavoriteItem>();
                                                }
                                            })
                                            .doOnComplete(new Action() {
                                                @Override
                                                public void run() throws Exception {
                                                    // Runs after the last batch answers; the flag is
                                                    // cleared only when server data is still held in
                                                    // netFavorites.
                                                    dispatchLocalFavorites(callback);
                                                    if (netFavorites.size() != 0) {
                                                        HipuApplication.sFavoriteChanged = false;
                                                    }
                                                }
                                            })
                                            .subscribe();
                                        }
                                    })
                                    .subscribe();
                                }
                            }
                        })
                        .subscribe();
                    } else {
                        if (wasLocalEmpty) {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (wasLocalEmpty) {
                        callback.onFailure();
                    }
                }
            }
        }).subscribe();
    }

    /**
     * Removes the given items from the local store; one marker string is emitted and the stream
     * completes when the store reports back, whatever its error code.
     */
    private Observable<String> saveToDb(final List<FavoriteItem> items) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                localStore.deleteFavorites(items, new SaveCallback() {
                    @Override
                    public void onResult(int errCode, List<FavoriteItem> comingItems, List<FavoriteItem> reqItems) {
                        emitter.onNext("DbReadingDone");
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits one list per batch of server results for the given items and completes after the last
     * batch answers. A closed gate gives an immediate error instead, which callers turn into a set
     * change flag and a redisplay.
     */
    private Observable<List<FavoriteItem>> fetchFromServer(final List<FavoriteItem> items, final FetchGate gate) {
        Observable<List<FavoriteItem>> observable = null;
        if (!gate.canFetch()) {
            observable = Observable.create(new ObservableOnSubscribe<List<FavoriteItem>>() {
                @Override
                public void subscribe(ObservableEmitter<List<FavoriteItem>> emitter) throws Exception {
                    emitter.onError(new Throwable("stopFetchFromServerBeforeAPISeq"));
                }
            })
            .subscribeOn(Schedulers.trampoline());
        } else {
            // Runs when fetchFromServer is called, not on subscription: the user's stored tags are
            // replaced by remoteApi.newTags, stamped with the first item's user id. Callers pass
            // toSaveToDb only when it has entries, so get(0) has an element.
            long userId = items.get(0).userId;
            localStore.deleteTagsByUserId(userId);
            for (TagItem fresh : this.remoteApi.newTags) {
                fresh.userId = userId;
                localStore.saveTag(fresh);
            }

            observable = Observable.create(new ObservableOnSubscribe<List<FavoriteItem>>() {
                @Override
                public void subscribe(final ObservableEmitter<List<FavoriteItem>> emitter) throws Exception {
                    String netType = NetworkUtils.getNetworkName();
                    // Items per request: 400, or 50 when the network name is 2g or 3g.
                    int fetchLimitPerRequest = 400;
                    if ("2g".equals(netType) || "3g".equals(netType)) {
                        fetchLimitPerRequest = 50;
                    }

                    int requestTimes;
                    int avl = items.size();
                    // Counts the batches as a ceiling division; for 120 items at 50 per request,
                    // avl goes 120, 70, 20, -30, giving 3.
                    for (requestTimes = 0; avl > 0; requestTimes = requestTimes + 1) {
                        // 向上取整
                        avl = avl - fetchLimitPerRequest;
                    }

                    // Counts down once per answered batch, from either callback, and the stream
                    // completes when it reaches zero.
                    final AtomicInteger apiSeq = new AtomicInteger(requestTimes);

                    int reqSeq = 0;
                    final int reqMax = items.size();
                    while (reqSeq < reqMax) {
                        // The gate is checked before each batch, so closing it ends the loop with
                        // an error once the current batch has answered.
                        if (!gate.canFetch()) {
                            emitter.onError(new Throwable("stopFetchFromServerInAPISeq"));
                            break;
                        }

                        // Batch bounds are [reqSeq, endSeq); for 120 items at 50 they are 0 to 50,
                        // 50 to 100 and 100 to 120.
                        int endSeq = (reqSeq + fetchLimitPerRequest) > reqMax ? reqMax : (reqSeq + fetchLimitPerRequest);
                        List<FavoriteItem> needItems = items.subList(reqSeq, endSeq);
                        List<String> docIds = new ArrayList<String>();
                        for (FavoriteItem item : needItems) {
                            // The request is built from each item's favoriteId, not its docId.
                            docIds.add(item.favoriteId);
                        }

                        // Set by the callback under syncLock; the wait loop checks it, so an
                        // answer that arrives before wait is called is not missed.
                        final boolean[] answered = new boolean[1];
                        // Hands this batch's ids to the shared remoteApi before loadFavorites;
                        // fetchNetFavorites sets them back to null.
                        remoteApi.setTagUids(docIds);
                        remoteApi.loadFavorites(new ItemsCallback() {
                            @Override
                            public void onSuccess(List<FavoriteItem> itemList) {
                                synchronized (syncLock) {
                                    answered[0] = true;
                                    syncLock.notify();
                                }

                                // After disposal, the batch result is dropped and the counter is
                                // left unchanged.
                                if (!emitter.isDisposed()) {
                                    emitter.onNext(itemList);
                                    if (apiSeq.decrementAndGet() == 0) {
                                        emitter.onComplete();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                synchronized (syncLock) {
                                    answered[0] = true;
                                    syncLock.notify();
                                }

                                // A failed batch still counts toward completion; otherwise it
                                // emits an empty list, so the save step downstream runs with
                                // nothing.
                                if (apiSeq.decrementAndGet() == 0) {
                                    emitter.onComplete();
                                } else {
                                    emitter.onNext(new ArrayList<FavoriteItem>());
                                }
                            }
                        });

                        synchronized (syncLock) {
                            try {
                                while (!answered[0]) {
                                    syncLock.wait();
                                }
                            } catch (InterruptedException e) {
                                // Interruption ends the loop with an error and leaves the later
                                // batches unsent.
                                emitter.onError(new Throwable("stopFetchFromServerInterrupted"));
                                break;
                            }
                            // Advancing only after the answer keeps the batches strictly one at a
                            // time.
                            reqSeq = endSeq;
                        }
                    }
                }
            })
            .subscribeOn(Schedulers.io());
        }

        return observable;
    }

    private Observable<String> fetchNetFavorites(final int pageIndex) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Clears the ids that fetchFromServer may have left on the shared remoteApi before
                // the full server list is requested.
                remoteApi.setTagUids(null);
                remoteApi.loadFavorites(new ItemsCallback() {
                    @Override
                    public void onSuccess(List<FavoriteItem> itemList) {
                        if (!emitter.isDisposed()) {
                            // The result goes into netFavorites rather than being emitted; the
                            // stream only completes, which is all the join in loadFavorites waits
                            // for.
                            netFavorites.clear();
                            netFavorites = itemList;
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (!emitter.isDisposed()) {
                            // A failed load leaves netFavorites empty, so hadNetFavorites is false
                            // and the change flag stays set after the merge.
                            netFavorites.clear();
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    private Observable fetchDbFavorites(final int pageIndex) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Cleared in place, keeping the same list object; a failed read leaves it empty.
                dbFavorites.clear();
                localStore.loadFavoritesFromDb(new ItemsCallback() {
                    @Override
                    public void onSuccess(List<FavoriteItem> itemList) {
                        dbFavorites.clear();
                        if ((itemList != null) && (itemList.size() > 0)) {
                            dbFavorites.addAll(itemList);
                        }

                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure() {
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    public void setObserver(Observer obs) {
        // The observer is passed on to the local store's tag loading.
        this.localStore.loadTags(obs);
    }

    /**
     * Sends the tag changes to the server, copies server ids onto new tags, and writes them
     * locally only when the server reports errCode 0. The callback gets the server's error code on
     * failure, or the local store's code on success, always with a null list.
     */
    public void updateFavoriteTags(final FavoriteItem item, final List<TagItem> tags, final List<TagItem> fulltags, final TagCallback callback) {
        this.remoteApi.syncTags(item, tags, fulltags, new TagCallback() {
            @Override
            public void onResult(int errCode, List<TagItem> itemList) {
                if ((itemList != null) && (itemList.size() != 0)) {
                    for (TagItem tag : tags) {
                        // A new tag takes the uid and user id of the first server tag whose text
                        // matches, ignoring case; this happens before errCode is checked.
                        if (tag.isNew) {
                            for (TagItem serverTag : itemList) {
                                if (tag.text.equalsIgnoreCase(serverTag.text)) {
                                    tag.uid = serverTag.uid;
                                    tag.userId = serverTag.userId;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (errCode == 0) {
                    localStore.updateTags(item, tags, fulltags, new TagCallback() {
                        @Override
                        public void onResult(int errCode, List<TagItem> itemList) {
                            if (callback != null) {
                                callback.onResult(errCode, null);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onResult(errCode, null);
                    }
                }
            }
        });
    }

    /**
     * The server delete comes first, and only the items the server reports back are removed
     * locally. The callback then gets 0 with those items, or the server's error code with the
     * requested items as the third argument.
     */
    public void deleteFavorites(List<FavoriteItem> items, final SaveCallback callback) {
        this.remoteApi.deleteFavorites(items, new SaveCallback() {
            @Override
            public void onResult(int errCode, List<FavoriteItem> comingItems, List<FavoriteItem> reqItems) {
                if (errCode == 0) {
                    localStore.deleteFavorites(comingItems, new SaveCallback() {
                        @Override
                        public void onResult(int errCode, List<FavoriteItem> comingItems, List<FavoriteItem> reqItems) {
                            callback.onResult(0, comingItems, null);
                        }
                    });
                } else {
                    callback.onResult(errCode, null, reqItems);
                }
            }
        });
    }

    public void saveFavoriteTags(final List<FavoriteItem> items, final List<TagItem> tags, final TagCallback callback) {
        // Tags returned by the server are saved and linked to every given favorite, then each
        // existing tag from the request is linked too. New request tags are linked only through
        // the server's returned copy. The local writes happen before the callback gets the
        // server's error code, whatever that code is.
        this.remoteApi.fetchNewTags(items, tags, new TagCallback() {
            @Override
            public void onResult(int errCode, List<TagItem> itemList) {
                if ((itemList != null) && (itemList.size() > 0)) {
                    for (TagItem tagItem : itemList) {
                        localStore.saveTag(tagItem);

                        for (FavoriteItem fav : items) {
                            localStore.addTagToItem(fav.docId, tagItem);
                        }
                    }
                }

                for (TagItem tag : tags) {
                    if (!tag.isNew) {
                        for (FavoriteItem item : items) {
                            localStore.addTagToItem(item.docId, tag);
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(errCode, null);
                }
            }
        });
    }

    /**
     * Removes the tag from the favorites on the server first, and from the local store only on
     * errCode 0, in which case the local store answers the callback.
     */
    public void setFavoriteTag(final List<FavoriteItem> items, final TagItem items1, final TagCallback callback) {
        this.remoteApi.removeTagFromFavorites(items, items1, new TagCallback() {
            @Override
            public void onResult(int errCode, List<TagItem> itemList) {
                // On a server error the callback receives the error code.
                if (errCode == 0) {
                    localStore.removeTagFromFavorites(items, items1, callback);
                } else if (callback != null) {
                    callback.onResult(errCode, null);
                }
            }
        });
    }

    /**
     * Rereads the whole local list on an io thread and posts it to the main thread: a non-empty
     * list goes to onSuccess, an empty or failed read to onFailure. loadFavorites calls this after
     * each sync step, so one load can reach the caller several times.
     */
    private void dispatchLocalFavorites(final ItemsCallback callback) {
        Observable.create(new ObservableOnSubscribe<List<FavoriteItem>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<FavoriteItem>> emitter) throws Exception {
                localStore.loadFavoritesFromDb(new ItemsCallback() {

                    @Override
                    public void onSuccess(List<FavoriteItem> itemList) {
                        emitter.onNext(itemList);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure() {
                        List<FavoriteItem> items = new ArrayList<FavoriteItem>();
                        emitter.onNext(items);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Consumer<List<FavoriteItem>>() {
            @Override
            public void accept(List<FavoriteItem> itemList) throws Exception {
                if ((itemList != null) && (itemList.size() != 0)) {
                    callback.onSuccess(itemList);
                } else {
                    callback.onFailure();
                }
            }
        }).subscribe();
    }

    /**
     * Consumes netList and dbList and sorts their entries into the two output lists by docId,
     * matched ignoring case. A server item missing locally goes to refreshDbList, a found one with
     * a different updateTime goes to both lists, and an equal one goes to neither. For net [A new,
     * B] and db [A old, C], refreshDbList ends as [A, B] and deleteDbList as [A, C].
     */
    private static void mergeFavoriteLists(List<FavoriteItem> refreshDbList, List<FavoriteItem> deleteDbList, List<FavoriteItem> dbList, List<FavoriteItem> netList) {
        while ((netList.size() != 0) && (dbList.size() != 0)) {
            boolean foundInLocal = false;
            boolean contentSame = false;

            FavoriteItem netItem = netList.get(0);

            // Linear search, so each server item costs up to one pass over the remaining local
            // list.
            int j = 0;
            while (j < dbList.size()) {
                FavoriteItem dbItem = dbList.get(j);
                if (dbItem.docId.equalsIgnoreCase(netItem.docId)) {
                    foundInLocal = true;
                    // An equal update time means the stored copy is current, so neither list gets
                    // an entry for it.
                    if (dbItem.updateTime.equalsIgnoreCase(netItem.updateTime)) {
                        contentSame = true;
                    }
                    break;
                } else {
                    j++;
                }
            }

            if (foundInLocal) {
                if (contentSame) {
                    netList.remove(0);
                    dbList.remove(j);
                } else { // modified, replace
                    refreshDbList.add(netItem);
                    deleteDbList.add(netItem);
                    netList.remove(0);
                    dbList.remove(j);
                }
            } else { // new item
                refreshDbList.add(netItem);
                netList.remove(0);
            }
        }

        // Local items left once the server list is used up are treated as deleted; server items
        // left once the local list is empty are all new.
        if (netList.size() == 0) {
            if (dbList.size() != 0) { // deleted
                deleteDbList.addAll(dbList);
            }
        } else {
            if ((dbList.size() == 0) && (netList.size() != 0)) {
                refreshDbList.addAll(netList);
            }
        }
    }

    public void refreshFromSettings() {
        if (localStore != null) {
            // Reads the current account's user id into the local store; getInstance compares this
            // id when deciding whether to rebuild the manager.
            UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
            localStore.setUserId(userInfo.userId);
        }
    }

    /**
     * Checked before fetchFromServer starts its batches and again before each batch; returning
     * false ends the fetch with an error.
     */
    public interface FetchGate {
        boolean canFetch();
    }
}

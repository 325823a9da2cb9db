/*
 * Keeps at most one page request at a time in pending and accepts only that request's answer, so a
 * cancelled or replaced request never touches the list. A first page (fromId null) replaces the
 * list and later pages append to it. After each answer, notifyComplete runs before the load
 * listener. Deletion is independent of paging and reports back only through the delete listener.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's published jokes (source type 33): pages of ugc/news-list, continued from the last
 * item's id, and deletion through joke/delete-joke. Outcomes go to the load and delete listeners;
 * nothing is cached, so every outcome is a network one.
 */
public class UgcModel extends DataSource {
    private final ArrayList<UgcItem> jokeCards = new ArrayList<UgcItem>();
    private UgcLoadListener loadListener;
    private UgcDeleteListener deleteListener;
    private String lastId;
    private UgcNewsListRequest pending;

    public void setLoadListener(UgcLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setDeleteListener(UgcDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /** The list itself: the screen removes deleted items from it. */
    public List<UgcItem> getJokeCards() {
        return jokeCards;
    }

    /** Loads the first page; the callback, when given, is told as for any data source. */
    public void loadData(BaseCallback callback, Object tag) {
        register(callback);
        request(null);
    }

    @Override
    public void loadMore() {
        // Nothing starts while a page is loading or after the server said there are no more, so
        // two pages cannot race for the same lastId.
        if (fetching || allLoaded) {
            return;
        }
        request(lastId);
    }

    private void request(final String fromId) {
        fetching = true;
        pending = new UgcNewsListRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                // Drops the answers of a request that was cancelled (pending set to null) or
                // superseded by a newer one.
                if (result != pending) {
                    return;
                }
                pending = null;
                fetching = false;
                UgcNewsListRequest req = (UgcNewsListRequest) result;
                boolean success = req.getStatus().isSuccess() && req.getResponse() != null
                        && req.getResponse().isSuccess();
                if (success) {
                    if (fromId == null) {
                        // The list is cleared only once the first page has succeeded, so a failed
                        // refresh keeps the old items shown.
                        jokeCards.clear();
                    }
                    jokeCards.addAll(req.getJokeCards());
                    allLoaded = !req.hasMore();
                    loaded = true;
                    // A page without a last id keeps the previous one, so the next loadMore starts
                    // from the same place.
                    if (req.getLastId() != null) {
                        lastId = req.getLastId();
                    }
                }
                // The data-source callbacks hear every outcome before the screen's listener picks
                // one of error, no data or list.
                notifyComplete(fromId == null ? PULL_DOWN : LOAD_MORE, success, 0);
                if (loadListener == null) {
                    return;
                }
                if (!success) {
                    loadListener.onLoadError(false);
                } else if (jokeCards.isEmpty()) {
                    loadListener.onNoData(false);
                } else {
                    loadListener.onListLoaded(jokeCards, false);
                }
            }

            @Override
            public void onCancel() {
                fetching = false;
                if (loadListener != null) {
                    loadListener.onCancel(false);
                }
            }
        }, fromId, true);
        pending.execute();
    }

    /** Deletes the jokes of these ids; success carries them joined by commas. */
    public void deleteItems(final List<String> ids) {
        new DeleteJokeRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (deleteListener == null) {
                    return;
                }
                DeleteJokeRequest req = (DeleteJokeRequest) result;
                if (req.getStatus().isSuccess() && req.getResponse() != null && req.getResponse().isSuccess()) {
                    // Success reports the ids joined, so ["12", "34"] gives "12,34"; jokeCards
                    // itself is not changed here.
                    deleteListener.onSuccess(TextUtils.join(",", ids));
                } else {
                    deleteListener.onFail();
                }
            }

            @Override
            public void onCancel() {
            }
        }, ids).execute();
    }

    /** Drops the running page request. */
    public void cancelEdit() {
        // pending is cleared so that a late answer of the cancelled request fails the check in
        // onResponse.
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        cancel();
    }

    @Override
    public void release() {
        // Cancels first, so nothing reaches the listeners after they are cleared.
        cancelEdit();
        loadListener = null;
        deleteListener = null;
        super.release();
    }
}

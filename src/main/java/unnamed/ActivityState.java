/*
 * Process-wide holder of the activity page id, count, url and name, loaded from PrefsStore when
 * the eager singleton is built and written back on each update. fetchIfNeeded starts an
 * ActivityInfoRequest whose reply calls update, while oldPageId holds the id last acknowledged
 * through commitPageId, so a new id keeps triggering fetches until the caller commits it.
 */
package unnamed;

import android.text.TextUtils;

public class ActivityState {
    public static ActivityState instance = new ActivityState();
    int    oldPageId = 0;
    int    pageId = 0;
    int    count = 0;
    String pageUrl = null;
    String name    = null;
    /**
     * Blocks overlapping fetches: it is set before sending and cleared by fetchCallback on any
     * response or a cancel.
     */
    boolean fetching = false;
    RequestCallback fetchCallback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            fetching = false;
        }

        @Override
        public void onCancel() {
            fetching = false;
        }
    };

    private ActivityState() {
        loadFromPrefs();
    }

    public static ActivityState getInstance() {
        return instance;
    }

    /**
     * oldPageId moves only when the id actually changes, so repeating the same id keeps a pending
     * change. Example: old 3, page 3, then update(5, ...) gives old 3, page 5.
     */
    public void update(int pageId, int count, String pageUrl, String name) {
        if (pageId != this.pageId) {
            oldPageId = this.pageId;
            this.pageId = pageId;
        }
        this.count = count;
        this.pageUrl = pageUrl;
        this.name = name;
        saveToPrefs();
    }


    /**
     * Sends when no fetch is in flight and either the id changed without a commit, the id is 0 or
     * negative, or the url is empty; with old 3 and page 5 every call refetches until
     * commitPageId.
     */
    public void fetchIfNeeded() {
        if (!fetching && (oldPageId != pageId || pageId <= 0 || TextUtils.isEmpty(pageUrl))) {
            fetching = true;
            new ActivityInfoRequest(fetchCallback).send();
        }
    }

    /**
     * Only changes memory; the new oldPageId reaches PrefsStore with the next update.
     */
    public void commitPageId() {
        oldPageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    private void saveToPrefs() {
        PrefsStore.put("activityPageOldId", oldPageId);
        PrefsStore.put("activityPageId", pageId);
        PrefsStore.put("activityCount", count);
        PrefsStore.put("activityPageUrl", pageUrl);
        PrefsStore.put("activityName", name);
    }

    private void loadFromPrefs() {
        oldPageId = PrefsStore.getInt("activityPageOldId");
        pageId = PrefsStore.getInt("activityPageId");
        count = PrefsStore.getInt("activityCount");
        pageUrl = PrefsStore.getString("activityPageUrl");
        name = PrefsStore.getString("activityName");
    }
}

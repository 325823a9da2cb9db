/*
 * Keeps app-wide state in one lazily created instance: news lists, the logged-in account and its
 * DataManager, the cookie, a small weak channel cache, and the sets of deleted and visited
 * document ids. setAppEnvironment must be called before the first getInstance, or the constructor
 * throws IllegalStateException. Lists and id sets are written with ObjectFileStore to files under
 * ImageCache.getInternalDir(). The cookie and diffTime go to the "cookie" SharedPreferences, and
 * the push counters go to PrefsStore. saveAndRelease writes everything, and resetCache and reset
 * bring it back from disk.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 缓存缓在内存里的一些非页面数据，包括全局数据、用户资料、推荐新闻列表等等。被保存在一个单例里。
 */
public class GlobalDataCache {
    private static final String TAG = GlobalDataCache.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GlobalDataCache instance = null;
    /**
     * Supplies the Application for SharedPreferences and the data listener given to restored user
     * data. It is static, so it survives reset.
     */
    private static CommonBusinessModule appEnvironment;

    public String lastRequestId;
    public boolean refreshPending; // 是否需要刷新主页
    public boolean isLoaded = false;
    public boolean isRestored = false;
    public long lastSaveTime = 0;
    public int pushNewCount = 0;
    public boolean hasNewPush = false;
    public boolean backFromPush = false;       // opened from a push notification
    public boolean channelNameChanged = false;
    public int currentSlideIndex = 0;          // the picture shown in SlideViewActivity
    public long openAppResult = 0;             // server time from the last open-app log
    public String lastDocId;                   // the document NewsActivity showed last
    public boolean lastOpenedFromPush = false; // ... and whether a push opened it
    public boolean hasUpdate = false;

    // 全局数据
    public ArrayList<NewsItem> bestNewsList = null;
    public LinkedList<Object> pendingObjects = null;
    public LinkedList<ChannelInfo2> recentChannels = null;
    public ArrayList<NewsItem> hotNewsList = null;
    /**
     * addDeletedDocId empties this set once it holds more than 199 ids, so it never grows past
     * 200.
     */
    public HashSet<String> deletedDocIds = new HashSet<String>(200); // 已删除的文档IDs。
    public int currentPosition = -1;
    public boolean bestNewsDirty = false; // have unsaved changes
    public boolean hotNewsDirty = false; // have unsaved changes

    /**
     * loadVisitedDocs makes this map non-null during construction, either from the file or as a
     * new empty map.
     */
    public HashMap<String, VisitedDoc> visitedDocs; // 存放已点击过的文档IDs，每次启动时读取，退出时保存。
    /**
     * Set by markVisited and read by saveVisitedDocs. Once set, every later save empties the map
     * before writing it.
     */
    private boolean visitedDocsOverflow = false;
    DataManager userData = null;

    UserInfo account = null; // 登陆用户账号
    String cookie = null;

    // 频道缓存
    HashMap<String, WeakReference<ChannelInfo2>> channelCache = new HashMap<String, WeakReference<ChannelInfo2>>(30);
    public LinkedList<ChannelInfo2> pageChannels;

    /**
     * checkInitialized runs first so that no file is read without an environment. The visited-docs
     * file is read here, on every construction.
     */
    private GlobalDataCache() {
        checkInitialized();
        pageChannels = new LinkedList<ChannelInfo2>();
        loadVisitedDocs();
    }

    private static void checkInitialized() {
        if (appEnvironment == null) {
            throw new IllegalStateException("Initization error. Must call init()");
        }
    }

    public static void setAppEnvironment(CommonBusinessModule appEnv) {
        appEnvironment = appEnv;
    }

    public static GlobalDataCache getInstance() {
        if (instance == null) {
            synchronized (GlobalDataCache.class) {
                if (instance == null) {
                    instance = new GlobalDataCache();
                }
            }
        }
        return instance;
    }

    /**
     * 回到刚启动的状态，一般就是被清空了。
     */
    public static void reset() {
        instance = null;
        instance = new GlobalDataCache();
        instance.saveUserDataNow();
        instance.saveAndRelease(false);
    }

    public static void restoreAccount() {
        // Creates the singleton if needed, because the lines below use the field directly.
        if (instance == null) {
            getInstance();
        }
        // A null from UserInfo.restore() is replaced with an empty UserInfo by setAccount(), as
        // getAccount() does.
        UserInfo ui = UserInfo.restore();
        instance.setAccount(ui);
        instance.loadCookie();
        LogUtils.d2(TAG, "restore acvd:" + instance.account.userId);
        LogUtils.d2(TAG, "restore acnm:" + instance.account.username);
    }

    /**
     * A failed or missing deleted-docs load can leave the set null, so a new set is made. Its
     * capacity of 600 does not change the 200 cap in addDeletedDocId.
     */
    public void resetCache() {
        restoreUserData();
        loadDeletedDocs();
        if (deletedDocIds == null) {
            deletedDocIds = new HashSet<String>(600);
        }
        isLoaded = false;
        isRestored = false;
        recentChannels = null;
        pendingObjects = null;
        hotNewsList = null;
        channelCache = new HashMap<String, WeakReference<ChannelInfo2>>(30);
        pageChannels = new LinkedList<ChannelInfo2>();
        pushNewCount = PrefsStore.getInt("push_new_count");
        hasNewPush = PrefsStore.getBoolean("has_new_push");
    }

    /**
     * With releaseData the lists are set to null before saveAllData, so saveBestNews and
     * saveHotNews find nothing to write.
     */
    public void saveAndRelease(boolean releaseData) {
        if (releaseData) {
            clearLists();
        }
        saveAllData();

        saveDeletedDocs();
        PrefsStore.putInt("push_new_count", pushNewCount);
        PrefsStore.putBoolean("has_new_push", hasNewPush);
        saveVisitedDocs();
    }

    /**
     * Only accountId and content are copied into the object that is saved. Without anyway, an
     * empty content writes nothing and onSaved is not called.
     */
    private void saveUserData(boolean anyway) {
        DataManager manager = getUserData();
        if (anyway || !TextUtils.isEmpty(manager.content)) {
            DataManager diskObj = new DataManager();
            diskObj.accountId = manager.accountId;
            diskObj.content = manager.content;
            ObjectFileStore.save(diskObj, ImageCache.getInternalDir() + "/userDatav3");
            manager.onSaved();
            LogUtils.d2(TAG, "save user data to file success");
        }
    }

    /**
     * A ConcurrentModificationException during the save is ignored, so that save is dropped and
     * onSaved is not reached.
     */
    public void saveUserDataNow() {
        try {
            saveUserData(true);
        } catch (ConcurrentModificationException exc) {
        }
    }

    public void saveUserDataQuietly() {
        try {
            saveUserData(false);
        } catch (ConcurrentModificationException exc) {
        }
    }

    /**
     * pendingObjects is cleared before the reference is dropped, so any other holder of the same
     * list also sees it empty.
     */
    private void clearLists() {
        bestNewsList = null;
        hotNewsList = null;
        recentChannels = null;
        pageChannels = null;
        channelCache = null;
        if (pendingObjects != null) {
            pendingObjects.clear();
        }
        pendingObjects = null;
    }

    public void setUserData(DataManager data) {
        userData = data;
    }

    /**
     * 如果登陆用户账户不存在，返回 null;
     */
    public DataManager getUserData() {
        // For a negative userId, getOrCreateUserData returns null, so a new DataManager carrying
        // that id is installed and returned.
        UserInfo acc = getInstance().getAccount();
        DataManager un = null;

        if (acc != null) {
            un = getInstance().getOrCreateUserData(getInstance().account.userId);
            if (un == null) {
                DataManager dm = new DataManager();
                dm.accountId = acc.userId;
                getInstance().setUserData(dm);
                un = dm;
            }
        }
        return un;
    }

    /**
     * 由account_id 获取指定用户的缓存数据，account_id 为负时返回 null。
     */
    public synchronized DataManager getOrCreateUserData(long account_id) {
        if (account_id < 0) {
            return null;
        }
        if (userData == null) {
            restoreUserData();
        }
        if (userData == null || account_id != userData.accountId) {
            userData = new DataManager();
            userData.accountId = account_id;
        }
        return userData;
    }

    /**
     * 清除当前用户的缓存数据
     */
    public void clearAccountCache() {
        // Reads account directly rather than through getAccount, so account must be set before
        // this call. userData becomes null, so the next getOrCreateUserData reads userDatav3 from
        // disk again.
        ImageCache.clearDir(String.valueOf(account.userId));
        String diskPath = ImageCache.getInternalDir() + "/bestNewsListv3";
        File diskFile = new File(diskPath);
        if (diskFile.exists()) diskFile.delete();

        String diskPath2 = ImageCache.getInternalDir() + "/ugcListv3";
        File diskFile2 = new File(diskPath2);
        if (diskFile2.exists()) diskFile2.delete();
        if (bestNewsList != null) bestNewsList.clear();
        userData = null;
        if (pageChannels != null) pageChannels.clear();
        if (bestNewsList != null) bestNewsList.clear();
        if (pendingObjects != null) pendingObjects.clear();
        if (recentChannels != null) recentChannels.clear();
        if (hotNewsList != null) hotNewsList.clear();
        LocalFavoriteDao.clearAll();
        FeedbackMessageDao.clear();
        hasNewPush = false;
        pushNewCount = 0;
    }

    /**
     * These names are appended to ImageCache.getInternalDir() to form the file paths.
     */
    public static final String BEST_NEWS_LIST = "/bestNewsListv3";

    public void saveBestNews() {
        // Writes only when the list exists and bestNewsDirty is set, then clears the flag so that
        // an unchanged list is not rewritten.
        if (bestNewsList != null && bestNewsDirty) {
            String diskPath = ImageCache.getInternalDir() + BEST_NEWS_LIST;
            ObjectFileStore.save(bestNewsList, diskPath);
            bestNewsDirty = false;
        }
    }

    public void saveUgcList(ArrayList<UgcItem> ugcList) {
        if (ugcList != null) {
            String diskPath = ImageCache.getInternalDir() + "/ugcListv3";
            ObjectFileStore.saveList(ugcList, diskPath);
        }
    }

    public void loadBestNews() {
        String diskPath = ImageCache.getInternalDir() + BEST_NEWS_LIST;
        Object stored = ObjectFileStore.load(diskPath);
        if (stored != null) {
            try {
                // The generic cast is unchecked, so it fails only when the stored object is not an
                // ArrayList. In that case the current list is kept.
                bestNewsList = (ArrayList<NewsItem>) stored;
            } catch (Exception exc) {
            }
        }
    }

    public static final String HOT_NEWS_LIST = "/hotNewsListv3";

    public void saveHotNews() {
        if (hotNewsList != null && hotNewsDirty) {
            String diskPath = ImageCache.getInternalDir() + HOT_NEWS_LIST;
            ObjectFileStore.save(hotNewsList, diskPath);
            hotNewsDirty = false;
        }
    }

    public void loadHotNews() {
        String diskPath = ImageCache.getInternalDir() + HOT_NEWS_LIST;
        Object stored = ObjectFileStore.load(diskPath);
        if (stored != null) {
            try {
                try {
                    // As in loadBestNews, a stored object of another type leaves hotNewsList
                    // unchanged.
                    hotNewsList = (ArrayList<NewsItem>) stored;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } catch (Exception exc) {
            }
        }
    }

    public static final String DELETED_DOC_LIST = "/deletedDocListv3";

    public void loadDeletedDocs() {
        String diskPath = ImageCache.getInternalDir() + DELETED_DOC_LIST;
        Object stored = ObjectFileStore.load(diskPath);
        if (stored != null) {
            try {
                // A missing file or an object of the wrong type leaves the current set in place,
                // which may be null. resetCache covers that case.
                deletedDocIds = (HashSet<String>) stored;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveDeletedDocs() {
        if (deletedDocIds != null) {
            String diskPath = ImageCache.getInternalDir() + DELETED_DOC_LIST;
            ObjectFileStore.save(deletedDocIds, diskPath);
        }
    }

    public void saveAllData() {
        // Makes sure userData exists, restored or created, before saveUserDataQuietly, which
        // writes only non-empty content.
        getUserData(); // restores user data if needed
        saveBestNews();
        saveHotNews();
        saveUserDataQuietly();
        LogUtils.d2(TAG, "save user data to file success");
    }

    public void restoreUserData() {
        LogUtils.e2("fred", "GlobalDataCache restore called once");
        String diskPath = ImageCache.getInternalDir() + "/userDatav3";
        Object stored = ObjectFileStore.load(diskPath);
        try {
            if (stored != null) {
                // If the stored object is not a DataManager, the cast throws before the
                // assignment, and the catch below leaves userData as it was.
                userData = (DataManager) stored;
                userData.setDataListener(appEnvironment.getDataListener());
                LogUtils.e2(TAG, "restore user data from file success");
            } else {
                LogUtils.e2(TAG, "restore user data from file failed");
            }
        } catch (Exception e) {
            LogUtils.e2(TAG, "fall to user cache file not exist case");
        }
    }

    public void cacheChannel(ChannelInfo2 info) {
        // Only a channel with an id and at least one channel group is cached. A null channel is
        // ignored.
        if (info != null && !TextUtils.isEmpty(info.channelId)) {
            if (info.channelGroups == null || info.channelGroups.size() < 1) {
                return; // 不缓存没有频道组的频道
            }
        } else {
            return;
        }
        synchronized (instance) {
            if (channelCache == null) {
                channelCache = new HashMap<String, WeakReference<ChannelInfo2>>(30);
            }
            // Once 30 entries are held, the whole map is emptied before the new entry goes in: 30
            // entries become 1, so the map never holds more than 30.
            if (channelCache.size() > 29) {
                channelCache.clear();
            }
            channelCache.put(info.channelId, new WeakReference<ChannelInfo2>(info));
        }
    }

    /**
     * Returns null for an empty id, a null cache after clearLists, an unknown id, or a channel the
     * collector has already taken.
     */
    public ChannelInfo2 getCachedChannel(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        synchronized (instance) {
            if (channelCache == null) {
                return null;
            }
            WeakReference<ChannelInfo2> ref = channelCache.get(channelId);
            if (ref == null) {
                return null;
            }
            return ref.get();
        }
    }

    /**
     * 获取一个频道，优先从缓存里找，如果找不到再从 DataManager 里找。
     */
    public ChannelInfo2 getChannel(String channelId, String groupId) {
        // The cache is tried first, then the current user's DataManager. getUserData can create an
        // empty DataManager along the way.
        ChannelInfo2 channel = getCachedChannel(channelId);
        if (channel != null) return channel;
        DataManager dm = getUserData();
        if (dm == null) return null;
        channel = dm.getChannel(channelId, groupId);
        return channel;
    }

    public ChannelInfo2 findChannel(String channelId, String groupId) {
        // Same lookup order as getChannel, but it ends in DataManager.findChannel.
        ChannelInfo2 channel = getCachedChannel(channelId);
        if (channel != null) return channel;
        DataManager dm = getUserData();
        if (dm == null) return null;
        channel = dm.findChannel(channelId, groupId);
        return channel;
    }

    public String getCookie() {
        // An empty or null cookie is read from preferences again, and the result can still be
        // null.
        if (TextUtils.isEmpty(cookie)) {
            loadCookie();
        }
        return cookie;
    }

    public void setCookie(String value) {
        // The preferences are written only when the value changes, and each write also records the
        // current time as last_login. Passing null while a cookie is held stores null.
        if (cookie == null || !cookie.equals(value)) {
            cookie = value;
            saveCookie();
        }
    }

    private void saveCookie() {
        SharedPreferences prefs = appEnvironment.getApplication()
                .getSharedPreferences("cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("cookie", cookie);
        ed.putLong("last_login", new Date().getTime());
        // commit writes synchronously on the calling thread.
        ed.commit();
    }

    private void loadCookie() {
        SharedPreferences prefs = appEnvironment.getApplication()
                .getSharedPreferences("cookie", Context.MODE_PRIVATE);
        cookie = prefs.getString("cookie", null);
    }

    public long getDiffTime() {
        SharedPreferences prefs = appEnvironment.getApplication()
                .getSharedPreferences("cookie", Context.MODE_PRIVATE);
        long tmdf;
        // diffTime shares the "cookie" preferences file and reads as 0 until setDiffTime has run.
        tmdf = prefs.getLong("diffTime", 0);
        return tmdf;
    }

    public void setDiffTime(long diffTime) {
        SharedPreferences prefs = appEnvironment.getApplication()
                .getSharedPreferences("cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("diffTime", diffTime);
        ed.commit();
    }

    public UserInfo getAccount() {
        // Restores the saved account on first use and falls back to an empty UserInfo, so the
        // field is set before it is returned.
        if (account == null) {
            synchronized (this) {
                account = UserInfo.restore();
                if (account == null) {
                    account = new UserInfo();
                }
            }
        }
        return account;
    }

    public void setAccount(UserInfo acc) {
        if (acc == null) {
            account = new UserInfo();
        } else {
            account = acc;
        }
    }

    public void clearOldAccountData() {
        LogUtils.e2(TAG, "clearOldAccountData called");
        UserInfo.clearSaved();
        // Should delete the image
        if (account != null && account.profileImage != null) {
            String iconPhoto = ImageCache.getImagePath(account.profileImage, 0);
            try {
                File imFile = new File(iconPhoto);
                if (imFile.exists()) {
                    imFile.delete();
                }
            } catch (Exception exc) {
            }
        }
        account = null;
        if (bestNewsList != null) {
            bestNewsList.clear();
        }
        String diskPath = ImageCache.getInternalDir() + BEST_NEWS_LIST;
        File diskFile = new File(diskPath);
        if (diskFile.exists()) {
            diskFile.delete();
        }
        String diskPath2 = ImageCache.getInternalDir() + "/ugcListv3";
        File diskFile2 = new File(diskPath2);
        if (diskFile2.exists()) {
            diskFile2.delete();
        }

        // bestNewsList has been cleared but not set to null, so when it is dirty an empty list is
        // written to the file deleted just above.
        saveBestNews();
        pushNewCount = 0;
        hasNewPush = false;
        isLoaded = false;
        userData = null;
        LocalFavoriteDao.clearAll();
        FeedbackMessageDao.clear();
        PrefsStore.clear();
        MessageDb.clearAllTables();
        NoticeDb.clearNotices();
        // reset replaces the singleton, so after this call getInstance returns a new object and
        // this one is no longer in use.
        reset();
    }

    /**
     * 把文档标记为已删除。
     */
    public void addDeletedDoc(NewsItem doc) {
        if (doc != null) {
            addDeletedDocId(doc.docId);
        }
    }

    public void addDeletedDocId(String docId) {
        // Empty ids are ignored. At 200 entries the set is emptied first, leaving only the new id.
        if (!TextUtils.isEmpty(docId)) {
            if (deletedDocIds == null) {
                deletedDocIds = new HashSet<String>(200);
            }
            // 已删除列表可以不用完美，出现的时候，把它清空一下得了。
            if (deletedDocIds.size() > 199) {
                deletedDocIds.clear();
            }
            deletedDocIds.add(docId);
        }
    }

    /**
     * 可见的文档。
     */
    public boolean isDocVisible(NewsItem docId) {
        // Expects both doc and deletedDocIds to be non-null.
        return !deletedDocIds.contains(docId.docId);
    }

    public boolean hasVisited(String docId) {
        return visitedDocs.containsKey(docId);
    }
    /**
     * 记录看过的文档；超过600条时，下次保存时清空。
     */
    public void markVisited(String docId, String linkId) {
        // The flag is set before the add, once the map already holds more than 600 entries. An id
        // visited again has its message replaced with the new linkId, so the size does not grow.
        if (!visitedDocsOverflow && visitedDocs.size() > 600) {
            visitedDocsOverflow = true;
        }
        if (visitedDocs.containsKey(docId)) {
            VisitedDoc vd = visitedDocs.get(docId);
            vd.message = linkId;
        } else {
            visitedDocs.put(docId, new VisitedDoc(linkId));
        }
    }

    private void saveVisitedDocs() {
        if (visitedDocsOverflow) {
            visitedDocs.clear();
        }
        String diskPath = ImageCache.getInternalDir() + "/visitedDocsv3";
        ObjectFileStore.save(visitedDocs, diskPath);
    }

    @SuppressWarnings("unchecked")
    private void loadVisitedDocs() {
        // A missing file or a stored object of another type ends with an empty map, so visitedDocs
        // is never left null.
        String diskPath = ImageCache.getInternalDir() + "/visitedDocsv3";
        Object stored = ObjectFileStore.load(diskPath);
        if (stored != null) {
            try {
                visitedDocs = (HashMap<String, VisitedDoc>) stored;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (visitedDocs == null) {
            visitedDocs = new HashMap<String, VisitedDoc>();
        }
    }

    public boolean consumeRefreshFlag() {
        // Returns true once for each time refreshPending is set, and clears the flag so the next
        // call returns false.
        boolean refresh = false;
        if (refreshPending) {
            refreshPending = false;
            refresh = true;
        }
        return refresh;
    }
}

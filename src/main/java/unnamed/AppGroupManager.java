/*
 * Eagerly created singleton for start-up bookkeeping. It keeps the version code passed to init and
 * compares it with a stored one to tell the first start of this version. It also keeps a timestamp
 * per key so that each tip shows at most once a week. loadGroups only asks GlobalDataCache to
 * restore user data.
 */
package unnamed;

/**
 * The start-up bookkeeping of the app's version and of the user's channel groups: whether this is
 * the first start of the installed version, and when each tip was last shown.
 */
public class AppGroupManager {
    /** A tip is shown again only after this long. */
    private static final long TIP_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;
    private static final AppGroupManager instance = new AppGroupManager();
    private int versionCode;

    public static AppGroupManager getInstance() {
        return instance;
    }

    public void init(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Reads the signed-in user's data (channel groups included) from storage.
     */
    public void loadGroups() {
        GlobalDataCache.getInstance().restoreUserData();
    }

    /**
     * True until setFirstLaunch(false) ran on this version.
     */
    public boolean isFirstLaunch() {
        // Before init runs, versionCode is 0. setFirstLaunch(true) stores 0, so on a version whose
        // code is not 0 the next check counts as a first start again.
        return PrefsStore.getInt("launched_version_code") != versionCode;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        PrefsStore.putInt("launched_version_code", firstLaunch ? 0 : versionCode);
    }

    public boolean shouldShowTip(String key) {
        // The interval is 604,800,000 ms; a tip marked eight days ago shows again, while one
        // marked yesterday does not.
        return System.currentTimeMillis() - PrefsStore.getLong("last_opt_" + key) > TIP_INTERVAL_MS;
    }

    public void updateLastOptTime(String key) {
        PrefsStore.putLong("last_opt_" + key, System.currentTimeMillis());
    }
}

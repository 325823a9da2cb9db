/*
 * Decides whether one-time tips and hints may be shown, keeping counters and timestamps in the
 * private "key_ftue_file" preferences. The constructor records the first run time once and loads
 * the last action time; shouldShowTip then rejects tips within 30 minutes of that time, sends two
 * keys to their own rules and lets every other key show once. updateLastOptTime starts the quiet
 * window. The class also counts app runs and location denials and detects version changes, which
 * needs setCurrentVersion before checkVersionChange.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

public class FtueManager{
    private static volatile FtueManager sInstance;
    private static final String TAG = FtueManager.class.getSimpleName();
    private SharedPreferences prefs;
    private long firstRunTime;
    private long lastOptTime;
    private boolean pendingFlagC = false;
    private boolean pendingFlagD = true;
    private boolean recommendSuppressed = false;
    private boolean versionChanged = false;
    /**
     * -1 until setCurrentVersion is called.
     */
    private int currentVersion = -1;

    private FtueManager() {
        prefs = CommonBusinessModule.getInstance().getApplication().getSharedPreferences("key_ftue_file", Context.MODE_PRIVATE);

        firstRunTime = prefs.getLong("key_first_runtime", 0);
        // Set only on the first construction; commit() writes synchronously so the timestamp is
        // saved before use.
        if (firstRunTime == 0) {
            firstRunTime = System.currentTimeMillis();
            prefs.edit().putLong("key_first_runtime", firstRunTime).commit();
        }

        // 0 when never set, so the first tip is not blocked by the 30-minute window.
        lastOptTime = prefs.getLong("key_last_opt_time", 0);
    }

    public static FtueManager getInstance() {
        if (sInstance == null) {
            synchronized (FtueManager.class) {
                if (sInstance == null) {
                    sInstance = new FtueManager();
                }
            }
        }
        return sInstance;
    }

    public void updateLastOptTime(String key) {
        // The nickname/avatar tip neither starts the quiet window nor is blocked by it.
        if (!key.equals("tip_set_nickname_avatar")) {
            lastOptTime = System.currentTimeMillis();
            prefs.edit().putLong("key_last_opt_time", lastOptTime).commit();
        }
    }

    public int getAppRunTimes() {
        return prefs.getInt("key_app_run_times", 0);
    }

    /**
     * Read, increment and write are separate steps, so concurrent calls can lose a count.
     */
    public void incrementAppRunTimes() {
        int times = getAppRunTimes();
        times++;
        prefs.edit().putInt("key_app_run_times", times).commit();
    }

    public void resetAppRunTimes() {
        prefs.edit().putInt("key_app_run_times", 0).commit();
    }

    public boolean shouldShowTip(String key) {
        if (key == null || key.equals(""))
            return false;

        // 30分钟内别重复提示
        if (!key.equals("tip_set_nickname_avatar") && (System.currentTimeMillis() - lastOptTime)/1000/60 < 30) {
            // Elapsed milliseconds are floored to whole minutes, so 29 min 59 s counts as 29 and
            // still blocks.
            return false;
        }

        // These two keys bypass the per-key count below.
        if (key.equals("favorite_share")) {
            return shouldShowFavoriteShare();
        }

        if (key.equals("tip_recommend_friends")) {
            return shouldShowRecommendFriends();
        }

        int count = prefs.getInt(key, 0);

        // Shown once, and only when the run count is exactly 2; otherwise false with nothing
        // stored.
        if ("red_on_explore".equalsIgnoreCase(key)) {
            if (count == 0 && getAppRunTimes() == 2) {
                prefs.edit().putInt(key, 1).commit();
                return true;
            }

            return false;
        }

        // The first call for a key stores 1 and returns true; every later call returns false.
        if (count <= 0) {
            prefs.edit().putInt(key, count + 1).commit();
            return true;
        }

        return false;
    }

    /**
     * Counts calls: the first two store 1 and 2 and return false, the third stores 3 and returns
     * true, and after that the count stays 3 so it is always false.
     */
    private boolean shouldShowFavoriteShare() {
        int count = prefs.getInt("favorite_share", 0);

        if (count < 3) {
            count++;
            if (count == 3) {
                prefs.edit().putInt("favorite_share", count).commit();
                return true;
            } else {
                prefs.edit().putInt("favorite_share", count).commit();
            }
        }

        return false;
    }


    /**
     * Nothing is stored before day 3; from then on the day count (at least 3) is stored, which
     * fails the count < 3 test on later calls, so the tip is shown once.
     */
    private boolean shouldShowRecommendFriends() {
        if (recommendSuppressed) {
            return false;
        }

        int count = prefs.getInt("tip_recommend_friends", 0);
        if (count < 3) {
            // Integer division floors to whole days since the first run.
            int showTimes = (int) ((System.currentTimeMillis() - firstRunTime)/1000/60/60/24);
            if (showTimes >= 3) {
                prefs.edit().putInt("tip_recommend_friends",showTimes).commit();
                return true;
            }
        }

        return false;
    }

    /**
     * Held only in memory, so it resets with the process.
     */
    public void setRecommendSuppressed(boolean recommendSuppressed) {
        this.recommendSuppressed = recommendSuppressed;
    }

    public void setFirstLaunch(boolean first) {
        prefs.edit().putBoolean("first_launch", first).commit();
    }

    public boolean isCollectionClicked() {
        return prefs.getBoolean("collection_clicked", false);
    }

    public void setLocationCardShowed(boolean locationTooltipShowed) {
        prefs.edit().putBoolean("location_card_showed", locationTooltipShowed).apply();
    }

    public int getLocationDeniedCount() {
        return prefs.getInt("location_denied_count", 0);
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    /**
     * On a fresh install the stored 0 differs from any nonzero current version, so the first check
     * reports a change and saves it.
     */
    public void checkVersionChange() {
        int cached = prefs.getInt("last_version", 0);
        versionChanged = cached != currentVersion;
        if (versionChanged) {
            prefs.edit().putInt("last_version", currentVersion).apply();
        }
    }

    public void countLocationDenial() {
        // Each call counts one denial, but only while fine location is not granted.
        if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            int count = getLocationDeniedCount();
            prefs.edit().putInt("location_denied_count", ++count).apply();
        }
    }

    public void setCurrentVersion(int version) {
        this.currentVersion = version;
    }
}

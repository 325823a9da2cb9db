/*
 * Holds the ad settings in one process-wide instance. The fields start with defaults, loadConfig
 * overwrites them from preferences, and server blocks or setters overwrite them after that. Every
 * change goes through save, which writes all eleven values together, so the preferences always
 * mirror the whole in-memory state. Readers use the getters; until loadConfig runs they return the
 * compiled defaults.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Ad switches and splash timings. The server sends them in the open-app response (updateConfig,
 * block "ad_config") and in the experiment config (the setters and applyConfig, block
 * "splash_config"); they are kept in the "ad_config" preferences and read back by loadConfig at
 * start.
 */
public class AdConfigManager {
    private static final String PREFS = "ad_config";
    /** Default splash ad fetch timeout and the longest wait for its image, in milliseconds. */
    private static final int DEFAULT_FETCH_TIME = 3000;
    private static final int DEFAULT_WAITING_TIME = 1500;

    /** 1: feed download cards start the download at once, without the confirm step. */
    public int fastMode = 0;
    /** 1: ad cards show their debug details. */
    public int debugMode = 0;

    /**
     * The fetch and waiting times start from the defaults and change only through loadConfig or
     * updateConfig.
     */
    private int fetchTime = DEFAULT_FETCH_TIME;
    private int waitingTime = DEFAULT_WAITING_TIME;
    /**
     * The three ad switches are on unless they are stored or set off.
     */
    private boolean homePopAdEnabled = true;
    private boolean pullToRefreshAdEnabled = true;
    private boolean blossomAdEnabled = true;
    private float pushPb = 0;
    private String pushBucket = null;
    private int pushSessionTime = 0;
    /** Seconds away after which a return to the app counts as a new session for the splash ad. */
    private int sessionTime = 7200;

    /**
     * Volatile for the double-checked locking in getInstance, so a second thread sees a fully
     * built instance.
     */
    private static volatile AdConfigManager instance;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private AdConfigManager() {
    }

    private SharedPreferences prefs() {
        // Looked up on each call through AppContext, so the application context must be set up
        // first.
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored values; missing ones keep their defaults. */
    public void loadConfig() {
        // Each stored value is read with the current field as its default, so a key that was never
        // saved keeps its value, e.g. fetchTime stays 3000.
        SharedPreferences prefs = prefs();
        fastMode = prefs.getInt("fast_mode", fastMode);
        debugMode = prefs.getInt("debug_mode", debugMode);
        fetchTime = prefs.getInt("fetch_time", fetchTime);
        waitingTime = prefs.getInt("waiting_time", waitingTime);
        homePopAdEnabled = prefs.getBoolean("home_pop_ad", homePopAdEnabled);
        pullToRefreshAdEnabled = prefs.getBoolean("ptr_ad", pullToRefreshAdEnabled);
        blossomAdEnabled = prefs.getBoolean("blossom_ad", blossomAdEnabled);
        pushPb = prefs.getFloat("push_splash_pb", pushPb);
        pushBucket = prefs.getString("push_splash_bucket", pushBucket);
        pushSessionTime = prefs.getInt("push_splash_session_time", pushSessionTime);
        sessionTime = prefs.getInt("session_time", sessionTime);
    }

    private void save() {
        // apply updates the preferences in memory at once and writes to disk in the background;
        // all keys go in one edit so they never disagree.
        prefs().edit()
                .putInt("fast_mode", fastMode)
                .putInt("debug_mode", debugMode)
                .putInt("fetch_time", fetchTime)
                .putInt("waiting_time", waitingTime)
                .putBoolean("home_pop_ad", homePopAdEnabled)
                .putBoolean("ptr_ad", pullToRefreshAdEnabled)
                .putBoolean("blossom_ad", blossomAdEnabled)
                .putFloat("push_splash_pb", pushPb)
                .putString("push_splash_bucket", pushBucket)
                .putInt("push_splash_session_time", pushSessionTime)
                .putInt("session_time", sessionTime)
                .apply();
    }

    /**
     * Takes the "ad_config" block of the open-app response: fast_mode, debug_mode, and the splash
     * fetch_time and waiting_time in milliseconds. No block leaves everything as it was.
     */
    public void updateConfig(JSONObject response) {
        JSONObject config = response != null ? response.optJSONObject("ad_config") : null;
        if (config == null) {
            return;
        }
        // Each key falls back to the current value, so a block with only fetch_time 2000 changes
        // that value alone and keeps waiting_time.
        fastMode = config.optInt("fast_mode", fastMode);
        debugMode = config.optInt("debug_mode", debugMode);
        fetchTime = config.optInt("fetch_time", fetchTime);
        waitingTime = config.optInt("waiting_time", waitingTime);
        // Saved only when the block exists; a response without it writes nothing.
        save();
    }

    /** Takes the "splash_config" block of the experiment config: session_time in seconds. */
    public void applyConfig(JSONObject json) {
        JSONObject config = json != null ? json.optJSONObject("splash_config") : null;
        if (config != null) {
            sessionTime = config.optInt("session_time", sessionTime);
        }
        // Unlike updateConfig, this saves even when the block is missing and writes the unchanged
        // values again.
        save();
    }

    public void setHomePopAdEnabled(boolean enabled) {
        homePopAdEnabled = enabled;
        save();
    }

    public void setPulltorefreshAdEnabled(boolean enabled) {
        pullToRefreshAdEnabled = enabled;
        save();
    }

    public void setBlossomAdEnabled(boolean enabled) {
        blossomAdEnabled = enabled;
        save();
    }

    /** The home pop-up ad is the floating ad. */
    public boolean isFloatingAdEnabled() {
        // Reads the same flag that setHomePopAdEnabled writes.
        return homePopAdEnabled;
    }

    public boolean isPtrAdEnabled() {
        return pullToRefreshAdEnabled;
    }

    public boolean isBlossomAdEnabled() {
        return blossomAdEnabled;
    }

    /**
     * The three push splash values are set together and saved once.
     */
    public void setPushSplash(float pb, String bucket, int sessionTime) {
        this.pushPb = pb;
        this.pushBucket = bucket;
        this.pushSessionTime = sessionTime;
        save();
    }

    public float getPushPb() {
        return pushPb;
    }

    public String getPushBucket() {
        return pushBucket;
    }

    public int getPushSessionTime() {
        return pushSessionTime;
    }

    public int getSessionTime() {
        return sessionTime;
    }

    public int getFetchTime() {
        return fetchTime;
    }

    public int getWaitingTime() {
        return waitingTime;
    }
}

/*
 * A process-wide singleton that keeps the day/night flag in memory and in a private preferences
 * file. init must run first: it picks the context used for preferences and broadcasts, and loads
 * the saved flag. Without init, changes stay in memory and reach only the listeners. setNightMode
 * updates memory, saves, calls the listeners and then sends the local broadcast; toggle goes
 * through it.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the day/night mode, kept in preferences. A switch tells every registered listener (the
 * open NightAppCompatActivity screens) and sends ACTION_THEME_CHANGED as a local broadcast.
 */
public class NightModeManager {
    public static final String ACTION_THEME_CHANGED = "com.wellatro.design.action.THEME_CHANGED";
    public static final String EXTRA_NIGHT_MODE = "night_mode";

    private static final String PREF_NAME = "night_mode_settings";
    private static final String KEY_NIGHT_MODE = "night_mode";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NightModeManager instance;

    private Context context;
    private boolean nightMode = false;
    private final List<OnNightModeChangedListener> listeners = new ArrayList<>();

    public interface OnNightModeChangedListener {
        void onNightModeChanged(boolean night);
    }

    public static NightModeManager getInstance() {
        if (instance == null) {
            synchronized (NightModeManager.class) {
                if (instance == null) {
                    instance = new NightModeManager();
                }
            }
        }
        return instance;
    }

    private NightModeManager() {
    }

    /**
     * Keeps the application context and reads the saved mode. While the application is still
     * being attached (the app calls this from its constructor) it has no application context
     * yet, so the given context itself is kept.
     */
    public void init(Context context) {
        // A ContextWrapper whose base context is still null is not attached yet; any other context
        // counts as attached.
        boolean attached = !(context instanceof ContextWrapper)
                || ((ContextWrapper) context).getBaseContext() != null;
        // If getApplicationContext gives null, the given context is kept instead.
        Context appContext = attached ? context.getApplicationContext() : null;
        this.context = appContext != null ? appContext : context;
        // Before attachment the preferences are not read, so nightMode keeps its current value
        // (false at start) until refresh is called.
        if (attached) {
            refresh();
        }
    }

    /**
     * Reads the saved mode again; without init the mode stays as it is.
     */
    public void refresh() {
        if (context != null) {
            nightMode = getPrefs().getBoolean(KEY_NIGHT_MODE, false);
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Saves the mode and tells the listeners and receivers. Returns false when nothing changed.
     */
    public boolean setNightMode(boolean night) {
        // An unchanged value causes no write, no listener call and no broadcast.
        if (night == nightMode) {
            return false;
        }
        nightMode = night;
        if (context != null) {
            getPrefs().edit().putBoolean(KEY_NIGHT_MODE, night).apply();
        }
        // The listeners are called on a copy of the list. A listener that removes itself or adds
        // another during its callback therefore does not disturb the loop or cause a
        // ConcurrentModificationException.
        for (OnNightModeChangedListener listener : new ArrayList<>(listeners)) {
            listener.onNightModeChanged(night);
        }
        // Listeners hear of the change before receivers of ACTION_THEME_CHANGED, which get the new
        // value in EXTRA_NIGHT_MODE.
        if (context != null) {
            Intent intent = new Intent(ACTION_THEME_CHANGED);
            intent.putExtra(EXTRA_NIGHT_MODE, night);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        return true;
    }

    public boolean toggle() {
        return setNightMode(!nightMode);
    }

    public void addListener(OnNightModeChangedListener listener) {
        // A listener added twice is kept only once, so one removeListener call is enough to remove
        // it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnNightModeChangedListener listener) {
        listeners.remove(listener);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Gives static access to one SharedPreferences file, opened lazily through CommonBusinessModule's
 * application and cached in a static field. Reads use fixed defaults (false, 0, 0L, null) unless a
 * default is given. Every write shows at once in memory, while apply() writes to disk in the
 * background. Many methods are plain aliases of put* and contains, so callers using different
 * names still reach the same file and keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's main preference file ("hipu", the same file RefreshTimeUtil keeps its times in),
 * reached through the application that CommonBusinessModule holds.
 */
public class PrefsStore {
    private static final String PREFS_NAME = "hipu";
    /**
     * Null until first access; init clears it and opens the file again.
     */
    private static SharedPreferences prefs;

    /**
     * Opens the file now instead of on first read; this needs CommonBusinessModule to hold its
     * application already.
     */
    public static void init() {
        prefs = null;
        getPrefs();
    }

    /**
     * Every other method goes through here, so none of them works before the application is
     * available.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = CommonBusinessModule.getInstance().getApplication()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static boolean hasKey(String key) {
        return contains(key);
    }

    public static boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static boolean getBoolean(String key, Boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static long getLong(String key) {
        return getPrefs().getLong(key, 0L);
    }

    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    /**
     * Stores a Boolean, Integer, Long or String by its type; other values are stored as text.
     */
    public static void putValue(String key, Object value) {
        // Types are checked in this order. Any other type, for example a Float 1.5f, is stored as
        // the string "1.5" and must be read back with getString, and a null value goes to
        // putString as null.
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else {
            putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void saveInt(String key, int value) {
        putInt(key, value);
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public static void clear() {
        // Removes every key in the file, not only those written through this class.
        getPrefs().edit().clear().apply();
    }
}

/*
 * Static pass-through to PrefsStore for boolean, int and string settings, giving callers a second
 * set of names over one store.
 */
package unnamed;

/**
 * Reads and writes the app's settings; they live in the same store as PrefsStore's, so a
 * setting written through either is read back by both.
 */
public class AppPrefs {

    public static boolean contains(String key) {
        return PrefsStore.contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PrefsStore.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PrefsStore.getInt(key, defValue);
    }

    /**
     * Unlike the other getters this takes no default, so what a missing key returns is up to
     * PrefsStore.
     */
    public static String getString(String key) {
        return PrefsStore.getString(key);
    }

    public static void putBoolean(String key, boolean value) {
        PrefsStore.putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        PrefsStore.putInt(key, value);
    }
}

/*
 * Keeps a playback position per audio key in a private SharedPreferences file, through one lazily
 * created instance built on the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each audio was left, in seconds, keyed by the hash of its URL, so a track resumes where
 * the user stopped listening.
 */
public class PlayProgressStore {
    private static final String PREFS = "audio_play_progress";
    private static PlayProgressStore instance;

    private final SharedPreferences prefs;

    private PlayProgressStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PlayProgressStore getInstance() {
        if (instance == null) {
            instance = new PlayProgressStore(AppContextHolder.getContext());
        }
        return instance;
    }

    public int getPosition(int audioKey) {
        // Keys are stored as decimal strings, and an audio that was never saved reads as 0, so it
        // starts from the beginning.
        return prefs.getInt(String.valueOf(audioKey), 0);
    }

    public void savePosition(int audioKey, int seconds) {
        prefs.edit().putInt(String.valueOf(audioKey), seconds).apply();
    }
}

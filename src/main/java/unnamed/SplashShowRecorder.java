/*
 * Keeps a per-day count of splash showings in app-private preferences through one instance created
 * when the class loads. Each call to recordSplashShown stores the current time and raises the
 * day's count.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when a splash ad was last shown and how many were shown today, in the "splash_show"
 * preferences.
 */
public class SplashShowRecorder {
    private static final SplashShowRecorder instance = new SplashShowRecorder();

    public static SplashShowRecorder getInstance() {
        return instance;
    }

    private SplashShowRecorder() {
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("splash_show", Context.MODE_PRIVATE);
    }

    public void recordSplashShown() {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = prefs();
        long dayStart = TimeFormatter.startOfDay(now);
        // The stored count carries over only if the last showing is at or after the start of today
        // as given by TimeFormatter.startOfDay. For example, if the last showing was yesterday,
        // the count restarts from 0, so today's first showing stores 1.
        int today = prefs.getLong("last_shown", 0) >= dayStart ? prefs.getInt("shown_today", 0) : 0;
        prefs.edit().putLong("last_shown", now).putInt("shown_today", today + 1).apply();
    }
}

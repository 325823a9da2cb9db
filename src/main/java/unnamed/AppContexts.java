package unnamed;

import android.content.Context;

/**
 * The application context for the download engine, set by DownloadManager2.init.
 */
public class AppContexts {
    private static Context context;

    public static void init(Context c) {
        // Prefers the application context and keeps the given one only when that is null;
        // getContext returns null until init runs.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        return context;
    }
}

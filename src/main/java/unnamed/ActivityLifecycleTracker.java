/*
 * Keeps a weak reference to the activity currently in front; it is set on create and on resume,
 * and cleared on pause.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Follows the app's screens as the base activity reports them: which one is in front (none while
 * the app is in the background).
 */
public class ActivityLifecycleTracker {
    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    /**
     * Weak, so the tracker never keeps a closed activity in memory.
     */
    private WeakReference<Activity> resumed;

    public static ActivityLifecycleTracker getInstance() {
        return instance;
    }

    /** A new screen comes to the front. */
    public synchronized void onActivityCreated(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }

    public synchronized void onActivityResumed(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }

    public synchronized void onActivityPaused(Activity activity) {
        // Clears only when the pausing activity is the one stored: if B resumes before A pauses,
        // A's pause leaves B in place.
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }
}

/*
 * Recreates the activity on each mode change so that the screen is built again under the new mode.
 * The activity is held weakly, and one that is already collected or finishing is skipped.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Restarts a screen that reads the day/night mode only when it is made, once the mode changes.
 */
public class NightModeListener implements NightModeManager.OnNightModeChangedListener {
    private final WeakReference<Activity> activityRef;

    public NightModeListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNightModeChanged(boolean night) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }
}

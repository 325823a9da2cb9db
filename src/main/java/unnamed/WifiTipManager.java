/*
 * A static gate for the no-Wi-Fi prompt: showIfNeeded raises it at most once at a time, and reset
 * reopens the gate.
 */
package unnamed;

import android.app.Activity;

import com.wellatro.news.ui.widgets.dialog.NoWifiPromptDialog;

/**
 * The prompt offered when the phone leaves Wi-Fi while pictures load in "smart" mode: one at a
 * time, and never again once the user ticked "don't ask again".
 */
public class WifiTipManager {
    /**
     * Set when a dialog is shown and cleared only by reset, so reset must run when the prompt goes
     * away or no further prompt can appear.
     */
    private static boolean showing = false;

    /**
     * Both methods lock the class, so the check and the set here cannot interleave with reset.
     */
    public static synchronized void showIfNeeded(Activity activity) {
        // A finishing activity gets no dialog, and the stored preference, which defaults to false,
        // stops all prompts once it is true.
        if (showing || activity.isFinishing() || PrefsStore.getBoolean("dont_show_wifi_tip", false)) {
            return;
        }
        showing = true;
        new NoWifiPromptDialog(activity).show();
    }

    /** The prompt was dismissed. */
    public static synchronized void reset() {
        showing = false;
    }
}

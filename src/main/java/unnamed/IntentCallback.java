/*
 * Callback pair for a step that either delivers an Intent or is cancelled.
 */
package unnamed;

import android.content.Intent;

public interface IntentCallback {
    public void onIntentReceived(Intent intent);
    public void onCancel();
}

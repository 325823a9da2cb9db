package unnamed;

import android.content.ContentValues;

/**
 * The action reports under the names the newer screens call; UserActionReporter builds and
 * queues them.
 */
public class ActionLogger extends UserActionReporter {

    private ActionLogger() {
        super(null);
    }

    public static void log(int actionMethod, ContentValues values) {
        reportValues(actionMethod, values);
    }
}

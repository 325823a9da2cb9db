/*
 * Runs DocStore.init and then OfflineLogInit.initOfflineLog, in that order, on every init call.
 */
package unnamed;

import android.app.Application;

/**
 * Sets up the app's own stores once CommonBusinessModule holds the application: the document
 * database and the offline action log.
 */
public class AppComponentInitializer {

    public static void init(Application application) {
        DocStore.init();
        OfflineLogInit.initOfflineLog();
    }
}

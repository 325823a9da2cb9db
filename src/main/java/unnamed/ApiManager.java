/*
 * Eagerly created singleton holding the application context; getContext returns null until init
 * has run.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application context the API layer reads from.
 */
public class ApiManager {
    private static final ApiManager instance = new ApiManager();
    private Context context;

    public static ApiManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held for as long as this
        // singleton lives.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}

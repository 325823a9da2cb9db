/*
 * Gives ReportTracker's analytics calls the names the newer screens use. Each static method passes
 * its arguments straight on to one ReportTracker call, except logLabeledEvent, which first wraps
 * its label.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

/**
 * The analytics events under the names the newer screens call; ReportTracker sends them.
 */
public class AnalyticsLogger extends ReportTracker {

    public static void configure(boolean umeng, boolean manyun) {
        setSwitches(umeng, manyun);
    }

    public static void start(Application application) {
        initManYun(application);
    }

    public static void reportEvent(Context ctx, String name) {
        onEvent(ctx, name);
    }

    /**
     * reportEvent and logEvent are one call under two names; both reach onEvent with no action
     * source.
     */
    public static void logEvent(Context ctx, String name) {
        onEvent(ctx, name);
    }

    public static void logPageEvent(Context ctx, String name, String actionSrc) {
        reportEvent(ctx, name, actionSrc);
    }

    public static void reportEventWithValue(Context ctx, String name, String actionSrc) {
        reportEvent(ctx, name, actionSrc);
    }

    /**
     * The label is the only entry of the ContentValues, under the key "label", so
     * reportEventWithValues gets it as one extra key-value pair beside name and actionSrc.
     */
    public static void logLabeledEvent(Context ctx, String name, String actionSrc, String label) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        reportEventWithValues(ctx, name, actionSrc, values);
    }
}

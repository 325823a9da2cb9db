/*
 * Builds a navigation request: a path plus a Bundle filled by the chained with* calls. intentFor
 * looks up the component for the path through AppInitializer and copies the extras into an
 * explicit Intent. navigate then starts it as a service or an activity, depending on what the
 * component is.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * One call of the page router: the path and the extras for the page, then navigate() opens it
 * (a service path is started instead). An unknown path opens nothing.
 */
public class Router {
    private final String path;
    private Bundle extras;

    public Router(String path, Bundle extras) {
        this.path = path;
        // A null bundle is replaced by an empty one, so the with* calls never meet a null.
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public Router withBundle(String key, Bundle value) {
        extras.putBundle(key, value);
        return this;
    }

    public Router withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Router withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Router withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Router withLong(String key, long value) {
        extras.putLong(key, value);
        return this;
    }

    public Router withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    /** Opens the page from the application context (as a new task). */
    public Object navigate() {
        return navigate(null);
    }

    /**
     * Opens the page; returns the intent used, or null for an unknown path.
     */
    public Object navigate(Context context) {
        // Without a context the AppInitializer context is used, which is not an Activity, so the
        // new-task flag is added below.
        Context from = context != null ? context : AppInitializer.getInstance().getContext();
        Intent intent = intentFor(from);
        if (intent == null) {
            return null;
        }
        // A service component is started with startService, and no activity flags are added.
        if (AppInitializer.isService(intent.getComponent().getClassName())) {
            from.startService(intent);
        } else {
            if (!(from instanceof Activity)) {
                // Android requires the new-task flag when an activity is started from a context
                // that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
        }
        // The intent is returned for services too, so a non-null result means only that something
        // was started.
        return intent;
    }

    public void navigate(Activity activity, int requestCode) {
        Intent intent = intentFor(activity);
        if (intent != null) {
            // This variant never checks for a service; the component is always started for a
            // result.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private Intent intentFor(Context context) {
        // The path maps to a component class name; null means the path is unknown.
        String className = AppInitializer.componentOf(path);
        if (className == null) {
            LogUtils.w("Router", "no page for " + path);
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        // The extras are copied when the intent is built, so with* calls made afterwards don't
        // change an intent that was already returned.
        intent.putExtras(extras);
        return intent;
    }
}

/*
 * Finds the innermost base context under any wrappers and, by reflection, overwrites its two
 * package-name fields with the host app's package.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A plug-in component runs under the host: its base context must name the host package, or the
 * system refuses the calls it makes (the system knows only the host). Rewrites the package names
 * a ContextImpl reports.
 */
public class ContextHooker {

    public static void hookContext(Context context) {
        // Walks down until it reaches a context that is not a wrapper or whose base is null.
        while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context == null || AppContext.getContext() == null) {
            return;
        }
        String host = AppContext.getContext().getPackageName();
        // Each field is written in its own try, so a context that lacks one of them still gets the
        // other. Failures are silent.
        try {
            ReflectionUtils.writeField(context, "mBasePackageName", host);
        } catch (Exception ignore) {
        }
        try {
            ReflectionUtils.writeField(context, "mOpPackageName", host);
        } catch (Exception ignore) {
        }
    }
}

/*
 * Keeps one process-wide Context in a static field; init also starts plugin and hook setup in
 * processes ProcessUtils accepts.
 */
package unnamed;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context;

        // Any Throwable from setup is printed and swallowed, so the context stays stored.
        if (ProcessUtils.isMainProcess(context) || ProcessUtils.isPluginProcess(context))
            try {
                PluginManager.getInstance().init();
                HookManager.getInstance().installAll();
            } catch (Throwable t) {
                t.printStackTrace();
            }
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}

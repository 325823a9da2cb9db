/*
 * Maps fixed route paths to component class names in a static table and keeps the application
 * context for the Routers that build creates. init must run once before getInstance, which
 * otherwise throws. componentOf looks up a path's class name, and isService tells services from
 * other components by name suffix, so callers know whether to start or open the component.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's page router: the paths the ad and splash code open ("/m/webview", "/m/article", ...)
 * and the component each one starts. DeferredCallManager initialises it off the main thread
 * and builds a Router per call.
 */
public class AppInitializer {
    private static volatile AppInitializer instance;
    private static final Map<String, String> ROUTES = new HashMap<String, String>();

    static {
        ROUTES.put("/m/webview", "com.wellatro.news.ui.content.HipuWebViewActivity");
        ROUTES.put("/m/exwebview", "com.wellatro.news.ui.content.YdWebViewActivity");
        ROUTES.put("/m/advideo", "com.wellatro.ad.ui.content.AdVideoContentActivity");
        ROUTES.put("/m/article", "com.wellatro.news.ui.content.NewsActivity");
        ROUTES.put("/m/channel", "com.wellatro.news.ui.lists.ContentListActivity");
        ROUTES.put("/m/vr", "com.wellatro.news.ui.content.video.VrVideoActivity");
        ROUTES.put("/m/globalservice", "com.wellatro.news.HipuService");
    }

    private final Context context;

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking over the volatile field means repeated or concurrent init calls keep
     * the first instance; applications passed later are ignored.
     */
    public static void init(Application application) {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer(application);
                }
            }
        }
    }

    /**
     * Throws until init has run.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppInitializer.init must run first");
        }
        return instance;
    }

    /**
     * Each call makes a new Router for the path, with null always passed as the second argument.
     */
    public Router build(String path) {
        return new Router(path, null);
    }

    Context getContext() {
        return context;
    }

    /** The class name of the component the path opens; null for an unknown path. */
    static String componentOf(String path) {
        // Only the exact path strings in ROUTES match; "/m/article/" or "/M/article" returns null.
        return ROUTES.get(path);
    }

    /** The services among the routes are started rather than opened. */
    static boolean isService(String className) {
        // The match is by suffix only, so the class for "/m/globalservice" counts as a service, as
        // would any other class name ending in "Service"; null never does.
        return className != null && className.endsWith("Service");
    }
}

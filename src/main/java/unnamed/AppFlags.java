/*
 * Static switches read by the older screens. All are public mutable fields, so any code can change
 * them while the app runs, and a pattern must match a link from its start because of the leading
 * ^.
 */
package unnamed;

/**
 * Switches of the older (design) screens: reporting on, web binding of social accounts allowed,
 * the links the article view opens inside the app, and the test mode.
 */
public class AppFlags {
    /** Usage reports are sent. */
    public static boolean enabled = true;
    /** Social accounts are bound through the web page only when this is off. */
    public static boolean disableWebBind = false;
    public static boolean testMode = false;
    /** Links matching these (regular expressions) open inside the app's article view. */
    public static String[] allowedUrlPatterns = {
            "^https?://[^/]*\\.example/.*"
    };
}

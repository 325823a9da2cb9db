/*
 * Static precondition checks that return their argument, so they can wrap an expression. A null
 * reference throws NullPointerException, with or without a message, and request is checkNotNull
 * under another name.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Argument checks: each returns its argument, or throws when it is null (or empty).
 */
public class PermissionRequester {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * The same check as checkNotNull, under the name the device-id readers use before reading
     * through the application.
     */
    public static <T> T request(T reference) {
        return checkNotNull(reference);
    }

    public static String checkNotEmpty(String text, String message) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws
        // IllegalArgumentException rather than NullPointerException.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }
}

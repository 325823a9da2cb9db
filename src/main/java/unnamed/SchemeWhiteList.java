/*
 * A single shared set, replaced as a whole on each update; both methods lock the instance.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The URL schemes of other apps that splash ads may open, as the server last sent them
 * (OpenAppLogRequest).
 */
public class SchemeWhiteList {
    private static final SchemeWhiteList instance = new SchemeWhiteList();
    private Set<String> schemes = new HashSet<String>();

    public static SchemeWhiteList getInstance() {
        return instance;
    }

    public synchronized void update(Set<String> newSchemes) {
        // The given set is copied, so later changes by the caller don't leak in; a null set
        // throws.
        schemes = new HashSet<String>(newSchemes);
    }

    public synchronized Set<String> getSchemes() {
        // Each call returns a fresh copy, so callers can change it without touching the shared
        // set.
        return new HashSet<String>(schemes);
    }
}

/*
 * Load results of a joke card list, each flagged as coming from the cache or not.
 */
package unnamed;

import java.util.List;

public interface UgcLoadListener {
    void onListLoaded(List<UgcItem> jokeCards, boolean fromCache);
    void onNoData(boolean fromCache);
    void onLoadError(boolean fromCache);
    void onCancel(boolean fromCache);
}

/*
 * Loads one feed page, reporting the profile, items and whether more remain, or an error.
 */
package unnamed;

import java.util.List;

public interface ProfileFeedDataSource {
    public void loadFeed(LoadCallback callback);

    interface LoadCallback {
        void onLoaded(UserProfile user, List items, boolean hasMore);

        void onError();
    }
}

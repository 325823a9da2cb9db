/*
 * Declares the two callback interfaces that link the feed's data source, which reports whether
 * more exists and loads it, to the view that receives the profile and documents.
 */
package unnamed;

import java.util.List;

public class FeedCallbacks {

    public interface ItemCallback extends Presenter {
        void onItemChanged(String sourceId, ResultCallback callback);
        boolean hasMore();
        void loadMore();
    }

    public interface DataCallback extends PresenterView<ItemCallback> {
        void onDataLoaded(UserProfile user, List docs);
        void setLoading(boolean value);
    }
}

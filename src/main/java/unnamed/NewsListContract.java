/*
 * Splits a news list screen into a view and its presenter. The view shows or appends items,
 * toggles loading, empty and content states, scrolls and reports its visible range, while the
 * presenter loads data and reacts to tab changes, scrolling, tutorial clicks and lifecycle events.
 */
package unnamed;

import java.util.List;

public interface NewsListContract {
    // View
    interface NewsListView extends PresenterView<NewsListPresenter> {
        void updateRecyclerData(int state, Object... args);

        void showItems(List<NewsItem> models, boolean append);

        void setLoadingVisible(boolean visible);

        void scrollToTop();

        void showEmptyView(boolean show);

        void setContentState(boolean isLoadingState);

        void onRefreshComplete();

        int[] getVisibleRange();

        void resetAdapter();
    }

    interface NewsListPresenter extends Presenter {

        void loadData();

        void onTabChanged(int type);

        void onScrolled(int dx, int dy, int pastVisibleItems, int visibleItemCount);

        void onTutorialClick();

        void onResume();

        void onPause();
    }
}

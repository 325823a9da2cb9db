/*
 * Defines the search screen's roles. The presenter reuses TagsContract.Presenter, and the view
 * switches tabs and shows tags and results.
 */
package unnamed;

import java.util.List;

public interface SearchContract {
    interface SearchPresenter extends TagsContract.Presenter {
    }

    interface SearchView extends BaseView<SearchPresenter> {
        void setTab(int index);

        void showTags(List<TagItem> tags);

        void showResults(List<FavoriteItem> items);
    }
}

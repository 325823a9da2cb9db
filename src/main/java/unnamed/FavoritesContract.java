/*
 * Defines the two roles of the favorites screen. The view reports and displays items, loading
 * state and edit state. The presenter loads, tags and deletes items and toggles edit mode, calling
 * back into the view.
 */
package unnamed;

import java.util.List;

public interface FavoritesContract {
    interface FavoritesPresenter extends BasePresenter {

        void moveItem(FavoriteItem item, List<TagItem> oldTags, List<TagItem> newTags);

        /**
         * In FavoritesPresenterImpl, this only forwards the tags to the view's showTags.
         */
        void addTags(List<String> tags);

        void applyTags(List<FavoriteItem> items, List<TagItem> checkItems);

        void setEditMode(boolean editMode);

        boolean isEditMode();

        void reload();

        /**
         * The implementation leaves edit mode and reloads after the delete result arrives.
         */
        void deleteItems(List<FavoriteItem> oldItems);
    }

    interface FavoritesView extends BaseView<FavoritesPresenter> {

        List<FavoriteItem> getItems();

        void setItems(List<FavoriteItem> items);

        void setLoading(boolean loading);

        void showTags(List<String> tags);

        void setEditable(boolean editMode);

        void showItems(List<FavoriteItem> items);
    }
}

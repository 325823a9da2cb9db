/*
 * Pairs the favorites view and presenter: the view shows items, new tags and loading state, and
 * returns its current favorites.
 */
package unnamed;

import java.util.List;

/**
 * 该项目涉及的契约MVP契约类
 */

public interface FavoriteContract {

    interface View2 extends BaseView<Presenter> {

        void showFavorites(List<FavoriteItem> favorites);

        void showNewTag(TagItem tag);

        List<FavoriteItem> getFavorites();

        void showLoading(boolean isLoading);

    }

    interface Presenter extends BasePresenter {

    }

}

/*
 * Drives the favorites view from the FavoriteManager: start loads favorites, and addTag applies a
 * tag to the view's current favorites. Both show the loading indicator before the model call and
 * clear it in the callback.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FavoritePresenter implements FavoriteContract.Presenter {

    private FavoriteManager model;
    private FavoriteContract.View2 view;

    public FavoritePresenter(FavoriteManager model, FavoriteContract.View2 favoriteView) {
        this.model = model;
        this.view = favoriteView;
        // Registers itself with the view during construction, so the view must be ready to receive
        // it.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadFavorites();
    }

    public void loadFavorites() {
        view.showLoading(true);
        // The loading flag is cleared even when the view is gone; only showFavorites waits for
        // isAlive, and a failure shows an empty list.
        model.loadFavorites(new FavoriteService.ItemsCallback() {
            @Override
            public void onSuccess(List<FavoriteItem> itemsList) {
                view.showLoading(false);
                if (view.isAlive()) {
                    view.showFavorites(itemsList);
                }
            }

            @Override
            public void onFailure() {
                view.showLoading(false);
                if (view.isAlive()) {
                    view.showFavorites(new ArrayList<FavoriteItem>());
                }
            }

        }, new FavoriteManager.FetchGate() {
            // Hands the view's isAlive value to the model's fetch gate.
            @Override
            public boolean canFetch() {
                return view.isAlive();
            }
        });
    }

    public void addTag(final TagItem tag) {
        view.showLoading(true);
        List<FavoriteItem> selected = view.getFavorites();

        model.setFavoriteTag(selected, tag, new FavoriteService.TagCallback() {
            @Override
            public void onResult(int code, List<TagItem> newTags) {
                view.showLoading(false);
                // Only code 0 shows the tag; any other code just ends loading.
                if (code == 0) {
                    view.showNewTag(tag);
                }
            }
        });
    }

}

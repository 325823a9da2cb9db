/*
 * Connects FavoriteManager to the favorites view. Every model call except reload is bracketed by
 * setLoading(true) and setLoading(false), and results are pushed back to the view. The constructor
 * registers the presenter with the view, and start loads the list. Item loads are gated on
 * view.isAlive, both through the FetchGate passed to the model and before setItems. Edit mode is
 * stored here and mirrored to the view by setEditMode.
 */
package unnamed;

import com.wellatro.news.HipuApplication;

import java.util.ArrayList;
import java.util.List;

public class FavoritesPresenterImpl implements FavoritesContract.FavoritesPresenter {
    private FavoriteManager model;
    private FavoritesContract.FavoritesView view;
    /**
     * This flag is static, so all instances share it, and only the first start in the process sets
     * the global favorites-changed flag.
     */
    private static boolean firstLoad = true;
    private boolean editMode = false;

    public FavoritesPresenterImpl(FavoriteManager model, FavoritesContract.FavoritesView view) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (firstLoad) {
            HipuApplication.sFavoriteChanged = true;
            firstLoad = false;
        }
        loadFavorites();
    }

    public void loadFavorites() {
        view.setLoading(true);
        model.loadFavorites(new FavoriteService.ItemsCallback() {
            @Override
            public void onSuccess(List<FavoriteItem> items) {
                // Loading is cleared even when the view is gone; only setItems waits for isAlive.
                view.setLoading(false);
                if (view.isAlive()) view.setItems(items);
            }

            @Override
            public void onFailure() {
                view.setLoading(false);
                // A failed load shows an empty list instead of keeping the old items.
                if (view.isAlive()) view.setItems(new ArrayList<FavoriteItem>());
            }
        }, new FavoriteManager.FetchGate() {
            @Override
            public boolean canFetch() {
                // The model is allowed to fetch only while the view is alive.
                return view.isAlive();
            }
        });
    }

    @Override
    public void addTags(List<String> tags) {
        view.showTags(tags);
    }

    /**
     * 对多条收藏进行标签操作
     *
     * @param items
     * @param tags
     */
    @Override
    public void applyTags(final List<FavoriteItem> items, List<TagItem> tags) {
        view.setLoading(true);
        model.saveFavoriteTags(items, tags, new FavoriteService.TagCallback() {
            @Override
            public void onResult(int status, List<TagItem> tags) {
                view.setLoading(false);
                // The same items are shown again whatever status the save returns; the returned
                // tags are not read.
                view.showItems(items);
            }
        });
    }

    /**
     * 删除选中的收藏
     *
     * @param items
     */
    @Override
    public void deleteItems(List<FavoriteItem> items) {
        // Reloads once the delete is applied, so the reload can't bring back the deleted items.
        view.setLoading(true);
        model.deleteFavorites(items, new FavoriteService.SaveCallback() {
            @Override
            public void onResult(int status, List<FavoriteItem> items, List<FavoriteItem> failedItems) {
                view.setLoading(false);
                if (status == 0) {
                    // The view is updated and the toast shown only for status 0 with a non-empty
                    // result. For example, 3 returned items are removed and the toast shows 3.
                    if (items != null && items.size() > 0) {
                        List<FavoriteItem> allItems = view.getItems();
                        allItems.removeAll(items);
                        view.setItems(allItems);
                        AppToast.showToast("成功删除" + String.valueOf(items.size()) + "条收藏", true);
                    }
                }
                // Edit mode ends and a fresh load starts whatever the status, so a failed delete
                // still ends editing.
                setEditMode(false);

                model.loadFavorites(new FavoriteService.ItemsCallback() {
                    @Override
                    public void onSuccess(List<FavoriteItem> items) {
                        view.setLoading(false);
                        if (view.isAlive()) view.setItems(items);
                    }

                    @Override
                    public void onFailure() {
                        // On a reload failure, the list left by the removal above stays in place,
                        // unlike loadFavorites, which clears it.
                        view.setLoading(false);
                    }
                }, new FavoriteManager.FetchGate() {
                    @Override
                    public boolean canFetch() {
                        return view.isAlive();
                    }
                });
            }
        });
    }

    @Override
    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * The account is read from the global cache on each call, so the result reflects the current
     * login.
     */
    public boolean isLoggedIn() {
        return GlobalDataCache.getInstance().getAccount().isLoggedIn();
    }

    @Override
    public void setEditMode(boolean checkMode) {
        this.editMode = checkMode;
        view.setEditable(checkMode);
    }

    @Override
    public void moveItem(final FavoriteItem item, List<TagItem> oldTags, List<TagItem> newTags) {
        view.setLoading(true);
        // As in applyTags, the status and returned tags are ignored, and only this item is shown
        // again.
        model.updateFavoriteTags(item, oldTags, newTags, new FavoriteService.TagCallback() {
            @Override
            public void onResult(int status, List<TagItem> tags) {

                view.setLoading(false);
                List<FavoriteItem> favoriteItems = new ArrayList<>();
                favoriteItems.add(item);
                view.showItems(favoriteItems);
            }
        });
    }

    @Override
    public void reload() {
        if (model != null) {
            model.refreshFromSettings();
        }
    }
}

/*
 * Holds a normal favorites row. The binding gets FavoriteActions as its presenter, and bind sets
 * the item and then runs executeBindings so the views update at once.
 */
package unnamed;

public class FavoriteItemHolder extends FavoriteItemHolderBase {
    FavoritesListNormalNewsBinding binding;

    public FavoriteItemHolder(FavoritesListNormalNewsBinding holder, FavoriteActions actions) {
        super(holder, actions);
        this.binding = holder;
        this.binding.setPresenter(actions);
    }

    public void bind(FavoriteItem item) {
        binding.setItem(item);
        binding.executeBindings();
    }
}

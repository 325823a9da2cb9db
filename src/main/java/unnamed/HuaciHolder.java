/*
 * Holds HUACI favorites, view type 7. The binding gets FavoriteActions as its presenter, and bind
 * sets the item and runs the bindings immediately.
 */
package unnamed;

public class HuaciHolder extends FavoriteItemHolderBase {
    FavoritesListHuaciBinding binding;

    public HuaciHolder(FavoritesListHuaciBinding holder, FavoriteActions actions) {
        super(holder, actions);
        this.binding = holder;
        this.binding.setPresenter(actions);
    }

    public void bind(FavoriteItem item) {
        binding.setItem(item);
        binding.executeBindings();
    }
}

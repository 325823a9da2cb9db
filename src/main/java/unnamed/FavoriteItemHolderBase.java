/*
 * Base class for favorites list holders. It keeps the binding and FavoriteActions and passes the
 * binding's root view to the view holder.
 */
package unnamed;

public class FavoriteItemHolderBase extends PlaceHolderViewHolder {

    private DataBinding holder;
    private FavoriteActions actions;

    public FavoriteItemHolderBase(DataBinding holder, FavoriteActions actions) {
        super(holder.getRoot());
        this.holder = holder;
        this.actions = actions;
    }
}

/*
 * Base class for grouped-list holders. It keeps the binding and FavoriteItemOpener and passes the
 * binding's root view to the view holder.
 */
package unnamed;

public class ItemHolderBase extends PlaceHolderViewHolder {
    private DataBinding holder;
    private FavoriteItemOpener listener;

    public ItemHolderBase(DataBinding holder, FavoriteItemOpener listener) {
        super(holder.getRoot());
        this.holder = holder;
        this.listener = listener;
    }
}

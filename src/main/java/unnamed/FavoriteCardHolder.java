/*
 * Holds a grouped-favorites card row. The constructor hands the opener to the binding as its
 * handler, and bind sets the item and applies the bindings at once.
 */
package unnamed;

public class FavoriteCardHolder extends ItemHolderBase {

    FavoritesByGroupBinding cardView;

    public FavoriteCardHolder(FavoritesByGroupBinding itemView, FavoriteItemOpener listener) {
        super(itemView, listener);
        cardView = itemView;
        cardView.setHandler(listener);
    }

    public void bind(FavoriteItem item) {
        cardView.setItem(item);
        cardView.executeBindings();
    }
}

package unnamed;

/**
 * Binds a favorite item through its delegate; the delegate also receives the search handler.
 */
public class ItemPresenter extends SearchItemHolderBase {
    ItemDelegate delegate;

    public ItemPresenter(ItemDelegate delegate, TagSearchHandler handler) {
        super(delegate, handler);
        this.delegate = delegate;
        delegate.setHandler(handler);
    }

    public void bindItem(FavoriteItem item) {
        delegate.bind(item);
        // Notify after binding so observers see the new item, not the previous one.
        delegate.notifyChanged();
    }
}

package unnamed;

/**
 * Binds a favorite item through its row binding; the binding also receives the search handler.
 */
public class ItemPresenter extends SearchItemHolderBase {
    NormalNewsItemBinding delegate;

    public ItemPresenter(NormalNewsItemBinding delegate, TagSearchHandler handler) {
        super(delegate, handler);
        this.delegate = delegate;
        delegate.setPresenter(handler);
    }

    public void bindItem(FavoriteItem item) {
        delegate.setNewsItem(item);
        // Bound at once so a reused row shows the new item, not the previous one.
        delegate.executePendingBindings();
    }
}

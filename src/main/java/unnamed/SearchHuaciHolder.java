/*
 * Holds HUACI search results. The binding gets TagSearchHandler as its presenter, and bind sets
 * the item model and executes the bindings at once.
 */
package unnamed;

public class SearchHuaciHolder extends SearchItemHolderBase {

    SFListHuaciBinding binding;

    public SearchHuaciHolder(SFListHuaciBinding holder, TagSearchHandler actions) {
        super(holder, actions);
        this.binding = holder;
        this.binding.setPresenter(actions);
    }

    public void bind(FavoriteItem item) {
        binding.setItemModel(item);
        binding.executeBindings();
    }
}

/*
 * Calls through which ToolbarDataProvider redraws the installed toolbar from an item, toggles its
 * loading state and shows or hides it.
 */
package unnamed;

public interface AddressBarContract {
    void updateView(final ContentItem item);
    void showLoading();
    void hideLoading();
    void show();
    void hide();
}

/*
 * Hooks a fragment receives when shown, hidden, loading, or released.
 */
package unnamed;

public interface FragmentLifecycleCallback {
    void onShow();
    void onHide();
    void onLoadStart();
    void onRelease();
}

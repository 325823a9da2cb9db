/*
 * Callbacks for a list's scroll and visibility state, refresh and load-more requests, and source
 * tag.
 */
package unnamed;

/**
 * List可见状态接口
 */
public interface ListStatusCallback {
    // 设置滚动状态
    void setScrollState(int state);
    // 设置可见状态
    void setVisibleState(boolean visible);

    void onRefreshRequested();
    void onLoadMoreRequested();

    String getSourceTag();
}

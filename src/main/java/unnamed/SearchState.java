/*
 * Observable state of the search screen: the number of tags, the current keyword and an enabled
 * flag. canSearch is true only for a non-empty keyword while enabled. Each setter fires its own
 * change id, and clearKeyword fires one without changing any field.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

public class SearchState extends FeedRefresher {
    private SearchPresenterImpl presenter;
    private int tagCount = 0;
    boolean enabled = true; // 允许搜索
    private String keyword;

    public SearchState(SearchPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public void setTags(List<TagItem> tags) {
        // A null list keeps the previous count, but the change id is still fired.
        if (tags != null) {
            this.tagCount = tags.size();
        }
        refreshAt(28);
    }

    public boolean hasTags() {
        return tagCount > 0;
    }

    public boolean isKeywordEmpty() {
        return TextUtils.isEmpty(keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;

        refreshAt(33);
    }

    public boolean canSearch() {
        // For example, keyword "cat" with enabled false gives false, and an empty or null keyword
        // always gives false.
        return !TextUtils.isEmpty(keyword) && enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshAt(22);
    }

    public void clearKeyword() {
        // bindTags in TagSearchHandler listens for id 27 and redraws the tag buttons when it
        // arrives.
        refreshAt(27);
    }
}

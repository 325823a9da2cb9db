/*
 * Holds the tag-search query, the number of known tags and a pending count, and raises refresh
 * events when they change; event 33 is the query change that the tag widget listens for.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.List;

public class TagSearchState extends FeedRefresher {
    private Context context;


    private TagsPresenter presenter;

    private String query;

    private int tagCount = 0;

    public TagSearchState(Context context, TagsPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }


    public void setQuery(String query) {
        this.query = query;

        // Event 33 fires on every query change; an empty query also raises 21, while a non-empty
        // one refreshes the adapter.
        refreshAt(33);
        if (TextUtils.isEmpty(query)) {
            refreshAt(21);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onTagsLoaded(List<TagItem> favoriteItems) {
        // A null list keeps the previous tag count.
        if (favoriteItems != null) {
            tagCount = favoriteItems.size();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Loading tags resets the query to empty, and event 33 then reports that change.
        query = null;
        refreshAt(33);
        refreshAt(28);
    }

    public boolean isQueryEmpty() {
        return TextUtils.isEmpty(query);
    }

    public String getQuery() {
        return query;
    }

    BaseAdapter adapter;

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean hasTags() {
        return tagCount > 0;
    }

    public void incrementTagCount() {
        tagCount++;
        refreshAt(28);
    }

    int pendingCount = 0;

    public boolean isFilterActive() {
        // The filter counts as active only with a non-empty query and no pending items.
        return !TextUtils.isEmpty(query) && pendingCount == 0;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
        refreshAt(21);
    }
}

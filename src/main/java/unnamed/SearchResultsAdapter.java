/*
 * Holds every favorite in allItems and displays only visibleItems, the items that matched the last
 * keyword given to filter. Setting items empties the visible list, so nothing shows until filter
 * runs with a keyword. filter also sets the shared SearchState's enabled flag according to whether
 * anything matched. View types use the same mapping as the favorites list, and type 7 is the only
 * one with its own holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter {
    private TagSearchHandler actions;
    private SearchState emptyState;
    private ArrayList<FavoriteItem> allItems = new ArrayList<FavoriteItem>();
    private ArrayList<FavoriteItem> visibleItems = new ArrayList<FavoriteItem>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SearchItemHolderBase) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchResultsAdapter(ArrayList<FavoriteItem> items, TagSearchHandler actions, SearchState emptyState) {
        replaceItems(items);
        this.actions = actions;
        this.emptyState = emptyState;
        setHasStableIds(true);
    }

    public void setItems(ArrayList<FavoriteItem> items) {
        replaceItems(items);
    }

    private void replaceItems(ArrayList<FavoriteItem> items) {
        // A null list leaves both lists untouched.
        if (items != null) {
            if (allItems.size() != 0) allItems.clear();
            allItems.addAll(items);
            // The visible list is emptied so it never holds items from a previous list; the redraw
            // comes from the next filter call.
            visibleItems.clear();
        }
    }

    public SearchItemHolderBase createHolder(ViewGroup parent, int viewType) {
        SearchItemHolderBase holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case 7: {
                SFListHuaciBinding dataBinding = SFListHuaciBinding.inflate(inflater, parent, false);
                holder = new SearchHuaciHolder(dataBinding, actions);
                break;
            }
            // Every type except 7 gets the ItemPresenter holder.
            default: {
                NormalNewsItemBinding dataBinding = NormalNewsItemBinding.inflate(inflater, parent, false);
                holder = new ItemPresenter(dataBinding, actions);
            }
        }
        return holder;
    }

    public void bindHolder(SearchItemHolderBase holder, int position) {
        // Rows are read from visibleItems, so positions are positions in the filtered list.
        if (holder instanceof ItemPresenter) {
            ((ItemPresenter) holder).bindItem(visibleItems.get(position));
        } else if (holder instanceof SearchHuaciHolder) {
            ((SearchHuaciHolder) holder).bind(visibleItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so one item can get a different id after a
        // new filter.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Indexes visibleItems, matching getItemCount.
        FavoriteItem item = visibleItems.get(position);
        switch (item.itemType) {
            case GALLERY:
                return 4;
            case VIDEO:
                return 2;
            case AUDIO:
                return 3;
            case JOKE:
                return 5;
            case BEAUTY:
                return 6;
            case HUACI:
                return 7;
            default:
                return 1;
        }
    }

    public void filter(String keyword) {
        // An empty keyword or an empty item list returns at once, keeping the previous results and
        // emptyState as they are.
        if (!TextUtils.isEmpty(keyword) && allItems != null && allItems.size() != 0) {
            visibleItems.clear();
            for (FavoriteItem item : allItems) {
                // Matches get the keyword stored on them and non-matches have it cleared, so each
                // item ends with the latest keyword or null. For example, with "rain" and three
                // items of which one matches, visibleItems holds that one and the other two get
                // null.
                if (item.matchesKeyword(keyword)) {
                    item.setKeyword(keyword);
                    visibleItems.add(item);
                } else {
                    item.setKeyword(null);
                }
            }

            // With no matches the empty state turns on and the adapter is redrawn, so no rows
            // from the old result stay bound.
            if (visibleItems.size() == 0) {
                // 切换空界面
                emptyState.setEnabled(true);
                notifyDataSetChanged();
            } else {
                // 切换列表界面
                emptyState.setEnabled(false);
                notifyDataSetChanged();
            }

        }
    }

}

/*
 * Feeds a RecyclerView with favorites. It keeps every item it was given and copies the ones that
 * pass the current filter into a visible list. Each visible item is bound to either a card holder
 * or a row holder. Filtering is by tag or by item type, never both, and each filtering pass
 * reports the visible count to the status holder and refreshes the whole list.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.FavoriteItem.ItemType;

public class FavoriteAdapter extends RecyclerView.Adapter<ItemHolderBase> {

    /**
     * allItems holds the latest full set; visibleItems is the filtered subset that positions,
     * counts and view types are all read from.
     */
    private ArrayList<FavoriteItem> allItems = new ArrayList<FavoriteItem>();
    private ArrayList<FavoriteItem> visibleItems = new ArrayList<FavoriteItem>();
    private ActionStatusHolder listener;

    private FavoriteItemOpener clickHandler;

    /**
     * filterByTag picks which filter applyFilter uses; filterType 0 and any unlisted value fall
     * back to NEWS.
     */
    private boolean filterByTag = false;
    private String filterTag = null;
    private int filterType = 0;

    public FavoriteAdapter(ArrayList<FavoriteItem> items, FavoriteItemOpener clickHandler, ActionStatusHolder listener) {
        this.setHasStableIds(true);

        this.clickHandler = clickHandler;
        this.listener = listener;
        applyFilter(items);
    }

    public void setItems(ArrayList<FavoriteItem> items) {
        applyFilter(items);
    }

    /**
     * Only records the tag; visibleItems changes on the next setItems call, so call this before
     * setItems.
     */
    public void setTagFilter(String tag) {
        filterTag = tag;
        filterByTag = true;
    }

    /**
     * Switches to type filtering but, like setTagFilter, takes effect only on the next setItems
     * call.
     */
    public void setTypeFilter(int type) {
        filterType = type;
        filterByTag = false;
    }

    /**
     * Returns the adapter's own list, so later filtering changes what the caller holds.
     */
    public ArrayList<FavoriteItem> getVisibleItems() {
        return this.visibleItems;
    }

    /**
     * Only VIEW_TYPE_HUACI (7) gets a card holder; every other view type shares the row layout.
     */
    @Override
    public ItemHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ItemHolderBase itemHolder;
        switch (viewType) {
            case VIEW_TYPE_HUACI:
                itemHolder = new FavoriteCardHolder(FavoritesByGroupBinding.inflate(layoutInflater, parent, false), clickHandler);
                break;
            default:
                itemHolder = new FavoriteRowHolder(FavoritesByGroupNormalNewsBinding.inflate(layoutInflater, parent, false), clickHandler);
                break;
        }
        return itemHolder;
    }

    /**
     * The holder class already follows the view type chosen by getItemViewType, so the item at the
     * same position is bound to it.
     */
    @Override
    public void onBindViewHolder(ItemHolderBase holder, int position) {
        if (holder instanceof FavoriteRowHolder) {
            FavoriteRowHolder h = (FavoriteRowHolder) holder;
            h.bind(visibleItems.get(position));
        } else if (holder instanceof FavoriteCardHolder) {
            FavoriteCardHolder h = (FavoriteCardHolder) holder;
            h.bind(visibleItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds both lists from items; a null argument leaves everything untouched, including the
     * status and the displayed list. Example: with type filter 2 and items of types NEWS, AUDIO,
     * AUDIO, visibleItems gets the two AUDIO items and the status is set to 2.
     */
    private void applyFilter(ArrayList<FavoriteItem> items) {
        if (items != null) {
            if (allItems.size() != 0) {
                allItems.clear();
            }
            allItems.addAll(items);
            visibleItems.clear();

            if (filterByTag) {
                for (FavoriteItem item : allItems) {
                    // Items with null tags are skipped; contains matches the exact, case-sensitive
                    // tag string.
                    if (item.tags != null && item.tags.contains(filterTag)) {
                        visibleItems.add(item);
                    }
                }
            } else {
                // Codes 1 to 4 select VIDEO, AUDIO, GALLERY and JOKE; 0 and any other value select
                // NEWS.
                ItemType type = ItemType.NEWS;
                switch (filterType) {
                    case 1:
                        type = ItemType.VIDEO;
                        break;
                    case 2:
                        type = ItemType.AUDIO;
                        break;
                    case 3:
                        type = ItemType.GALLERY;
                        break;
                    case 4:
                        type = ItemType.JOKE;
                        break;
                }
                for (FavoriteItem item : allItems) {
                    if (item.itemType == type) {
                        visibleItems.add(item);
                    }
                }
            }

            // With nothing visible the status becomes 0.
            if (visibleItems.size() == 0) {
                listener.setStatus(0);
                notifyDataSetChanged();
            } else {
                listener.setStatus(visibleItems.size());
                notifyDataSetChanged();
            }

        }
    }

    private static final int VIEW_TYPE_NEWS = 1;
    private static final int VIEW_TYPE_VIDEO = 2;
    private static final int VIEW_TYPE_AUDIO = 3;
    private static final int VIEW_TYPE_GALLERY = 4;
    private static final int VIEW_TYPE_JOKE = 5;
    private static final int VIEW_TYPE_BEAUTY = 6;
    private static final int VIEW_TYPE_HUACI = 7;

    /**
     * Translates the item's enum type into the view-type constants above, which are the values
     * onCreateViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        FavoriteItem favoriteItem = visibleItems.get(position);
        int viewType = VIEW_TYPE_NEWS;
        switch (favoriteItem.itemType) {
            case NEWS:
                viewType = VIEW_TYPE_NEWS;
                break;
            case VIDEO:
                viewType = VIEW_TYPE_VIDEO;
                break;
            case AUDIO:
                viewType = VIEW_TYPE_AUDIO;
                break;
            case GALLERY:
                viewType = VIEW_TYPE_GALLERY;
                break;
            case JOKE:
                viewType = VIEW_TYPE_JOKE;
                break;
            case BEAUTY:
                viewType = VIEW_TYPE_BEAUTY;
                break;
            case HUACI:
                viewType = VIEW_TYPE_HUACI;
                break;
        }
        return viewType;
    }

}

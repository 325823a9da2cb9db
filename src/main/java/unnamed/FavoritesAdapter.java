/*
 * Shows the favorites list in a RecyclerView from the adapter's own copy of the items.
 * getItemViewType maps each item type to a number from 1 to 7, but createHolder gives its own
 * layout and holder only to type 7. Every other type uses the normal news row, and bindHolder
 * chooses the bind call by the holder's class.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter {
    private FavoriteActions actions;
    private ArrayList<FavoriteItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds FavoriteItemHolderBase subclasses.
        bindHolder((FavoriteItemHolderBase) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavoritesAdapter(ArrayList<FavoriteItem> items, FavoriteActions actions) {
        replaceItems(items);
        this.actions = actions;
        setHasStableIds(true);
    }

    public void setItems(ArrayList<FavoriteItem> items) {
        replaceItems(items);
    }

    public ArrayList<FavoriteItem> getItems() {
        return items;
    }

    public FavoriteItemHolderBase createHolder(ViewGroup parent, int viewType) {
        FavoriteItemHolderBase holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case 7: {
                FavoritesListHuaciBinding dataBinding = FavoritesListHuaciBinding.inflate(inflater, parent, false);
                holder = new HuaciHolder(dataBinding, actions);
                break;
            }

            // Types 1 to 6 all land here, so gallery, video, audio, joke and beauty items share
            // the normal news layout.
            default: {
                FavoritesListNormalNewsBinding dataBinding = FavoritesListNormalNewsBinding.inflate(inflater, parent, false);
                holder = new FavoriteItemHolder(dataBinding, actions);
            }
        }
        return holder;
    }

    public void bindHolder(FavoriteItemHolderBase holder, int position) {
        // Dispatch is by holder class and matches the two classes that createHolder builds.
        if (holder instanceof FavoriteItemHolder) {
            ((FavoriteItemHolder) holder).bind(items.get(position));
        } else if (holder instanceof HuaciHolder) {
            ((HuaciHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; for example, the third row has id 2. Ids therefore follow
        // positions, not items.
        return position;
    }

    private void replaceItems(ArrayList<FavoriteItem> items) {
        // A null list is ignored, and the current items and display stay as they were.
        if (items != null) {
            if (this.items.size() != 0) this.items.clear();
            // Items are copied into the adapter's own list, so later changes to the caller's list
            // do not show until setItems is called again.
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        FavoriteItem item = items.get(position);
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
}

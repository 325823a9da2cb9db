/*
 * Tells DiffUtil how to compare two lists of ListEntry, so list updates can be animated per item.
 * Entries of type 4 are matched by their stock's market and code, and any other entries by type
 * alone. Contents are compared through ListEntry.equals.
 */
package unnamed;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class ListDiffCallback extends DiffUtil.Callback {

    private List<ListEntry> oldList;
    private List<ListEntry> newList;

    public ListDiffCallback(List<ListEntry> oldList, List<ListEntry> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ListEntry oldItem = oldList.get(oldItemPosition);
        ListEntry newItem = newList.get(newItemPosition);

        boolean same;
        // entries of type 4 carry a StockItem and are matched by market and stock code
        if (oldItem.type == 4 && newItem.type == 4) {
            StockItem oldStockItem = (StockItem) oldItem.data;
            StockItem newStockItem = (StockItem) newItem.data;

            // A null market or code on either side makes the entries different items, even when
            // both are null.
            same = oldStockItem.market != null && newStockItem.market != null && oldStockItem.market.equals(newStockItem.market)
                    && oldStockItem.code != null && newStockItem.code != null && oldStockItem.code.equals(newStockItem.code);

        } else {
            // Any two entries of the same non-4 type count as the same item. A type-4 entry never
            // matches an entry of another type.
            same = oldItem.type == newItem.type;
        }

        return same;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ListEntry oldItem = oldList.get(oldItemPosition);
        ListEntry newItem = newList.get(newItemPosition);

        // Uses ListEntry.equals, which also compares the three change flags.
        return oldItem.equals(newItem);
    }
}

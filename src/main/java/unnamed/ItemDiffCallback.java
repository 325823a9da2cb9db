package unnamed;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * A diff util to calculate two list diff result
 */
public class ItemDiffCallback extends DiffUtil.Callback {
    private final List<DisplayItem> oldList;
    private final List<DisplayItem> newList;

    public ItemDiffCallback(List<DisplayItem> oldList, List<DisplayItem> newList) {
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

    /**
     * Called after {@link #areItemsTheSame(int, int)}.
     * @return True if the contents of the items are equal.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Items must be non-null, since equals is called on the old item.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    /**
     * @return True if the two items represent the same object or they are both null.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity, not equals. An equal but distinct instance is treated as a different item, so
        // it is removed and inserted rather than changed.
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base implementation returns null, so changed rows get no partial-update payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

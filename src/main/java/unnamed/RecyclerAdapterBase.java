/*
 * Holds the items a RecyclerView shows and replaces them in one of two ways. setItems swaps the
 * contents and rebinds everything. setItemsWithDiff computes the changes between old and new lists
 * with ItemDiffCallback and sends them as range notifications. Item ids and view types come from
 * the stored DisplayItems.
 */
package unnamed;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapterBase
        extends RecyclerView.Adapter {
	private static final String TAG = RecyclerAdapterBase.class.getSimpleName();

	/**
	 * The list object is never replaced, only cleared and refilled, so ItemDiffCallback receives
	 * this same reference.
	 */
	private List<DisplayItem> mDisplayList = new ArrayList<>(30);

    @Override
    public final int getItemCount() {
		return mDisplayList.size();
	}

    @Override
    public final long getItemId(int position) {
        // Ids come from hashCode, so items that hash alike share an id.
        return getItem(position).hashCode();
    }

    public final DisplayItem getItem(int position) {
        return mDisplayList.get(position);
    }

    public void setItemsWithDiff(List<DisplayItem> itemList) {
        LogUtils.d(TAG, "swapItems, mDisplayList(" + mDisplayList.size() + "):" + mDisplayList.toString() +
                "\nitemList(" + itemList.size() + "):" + itemList);

        final ItemDiffCallback callback = new ItemDiffCallback(mDisplayList, itemList);
        // The diff has to finish before the clear below, because the callback holds mDisplayList
        // itself. calculateDiff runs synchronously, and with move detection on it can report moves
        // through onMoved.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, true);
        // The contents are swapped before dispatching, so the adapter already reads the new items
        // when the notifications arrive.
        mDisplayList.clear();
        mDisplayList.addAll(itemList);
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                LogUtils.d(TAG, "onInserted( position:" + position + ", count:" + count + ")");
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                LogUtils.d(TAG, "onRemoved( position:" + position + ", count:" + count + ")");
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                LogUtils.d(TAG, "onMoved( fromPosition:" + fromPosition + ", toPosition:" + toPosition + ")");
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                LogUtils.d(TAG, "onChanged( position:" + position + ", count:" + count + ", payload:" + payload + ")");
                notifyItemRangeChanged(position, count, payload);
            }
        });
    }

    public void setItems(List<DisplayItem> itemList) {
        mDisplayList.clear();
        mDisplayList.addAll(itemList);
        // No diff is computed here, so every item is rebound and no change animations run.
        notifyDataSetChanged();
    }

	@Override
	public int getItemViewType(int position) {
        DisplayItem item = getItem(position);
        // Items of type 1024 map to a view type derived from their owner
        return item.type == 1024 ? 1024 + item.owner.ordinal() : item.type;
	}

}

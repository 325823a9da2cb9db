// Stand-in for the app's fork of org.askerov.dynamicgrid's BaseDynamicGridAdapter (renamed into unnamed as
// BaseItemAdapter): a list-backed adapter for DynamicGridView that moves items when a cell is dragged.
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import org.askerov.dynamicgrid.DynamicGridAdapterInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class BaseItemAdapter<T> extends BaseAdapter implements DynamicGridAdapterInterface {

    private final Context mContext;
    private int mColumnCount;
    protected List<T> items = new ArrayList<T>();
    private final WeakHashMap<View, Boolean> mLockedViews = new WeakHashMap<View, Boolean>();

    protected BaseItemAdapter(Context context, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the position itself, so an item's id changes whenever reorderItems moves it; the
     * library's BaseDynamicGridAdapter instead gives each item a stable id kept in a map and
     * reports hasStableIds as true.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(int index, T item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Marks a grid cell as held in place while editing. */
    public void setItemLocked(View view, boolean locked) {
        if (view != null) {
            mLockedViews.put(view, locked);
        }
    }

    @Override
    public boolean isItemLocked(View view) {
        return Boolean.TRUE.equals(mLockedViews.get(view));
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            T item = items.remove(originalPosition);
            items.add(newPosition, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }
}

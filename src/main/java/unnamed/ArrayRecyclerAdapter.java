/*
 * Serves as a generic base for RecyclerView adapters holding a list of items. Inserts and removals
 * notify only the affected position, while replaceAll and clear notify a full data change.
 * Subclasses supply holder creation, binding and the item count, using the inflater and layout id
 * kept here.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayRecyclerAdapter<T, VH extends RecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    private final Object lock = new Object();
    protected int layoutResId;

    public ArrayRecyclerAdapter(Context context, int layoutResId) {
        init(context, layoutResId);
    }

    private void init(Context context, int layoutResId) {
        if (items == null) {
            this.items = new ArrayList<T>();
        }

        this.context = context;
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(this.context);
    }


    public void insertAt(int pos, T item) {
        synchronized (lock) {
            this.items.add(pos, item);
        }
        // Notifies only the inserted position. pos must lie in 0..size, or add throws before the
        // notification.
        notifyItemInserted(pos);
    }

    public void removeAt(int pos) {
        // Out-of-range positions are ignored without error; for example, removeAt(3) on a 3-item
        // list does nothing.
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        synchronized (lock) {
            this.items.remove(pos);
        }
        notifyItemRemoved(pos);
    }

    public void replaceAll(Collection<? extends T> collection) {
        synchronized (lock) {
            this.items.clear();
            this.items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    public T getItem(int pos) {
        return this.items.get(pos);
    }

    public int indexOf(T item) {
        return this.items.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when earlier items are inserted or
        // removed.
        return position;
    }
}

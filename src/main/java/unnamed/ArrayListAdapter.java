/*
 * Serves as a generic base for ListView adapters backed by a list of items. Its mutators change
 * the list under a private lock and then notify the list view. getView recycles rows: a new row is
 * inflated by createView and paired with a holder from createViewHolder, stored as the view's tag,
 * and bindViewHolder fills the holder for the position each time. Subclasses supply holder
 * creation and binding, and either pass a non-zero layout id or override createView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayListAdapter<T, VH extends ArrayListViewHolder> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    private int layoutResId;
    /**
     * Guards only mutation of items. getCount and getItem read without the lock, and
     * notifyDataSetChanged runs after the lock is released.
     */
    private final Object lock = new Object();

    public ArrayListAdapter(Context context, int layoutResId) {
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

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            this.items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public void removeAt(int pos) {
        synchronized (lock) {
            // With the ArrayList created in init, a position outside the list throws
            // IndexOutOfBoundsException before any notification.
            this.items.remove(pos);
        }
        notifyDataSetChanged();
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

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VH holder;
        if (null == view) {
            view = createView(inflater, parent, position);
            // createViewHolder receives the position in its viewType parameter.
            holder = createViewHolder(view, position);
            view.setTag(holder);
        } else {
            // The unchecked cast relies on every row view having been tagged with a holder by the
            // branch above.
            holder = (VH) view.getTag();
        }

        bindViewHolder(holder, position);

        return view;
    }

    protected abstract void bindViewHolder(VH holder, int position);

    protected abstract VH createViewHolder(View v, int viewType);

    protected View createView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // A zero layout id means there is no default layout, so a subclass passing 0 must override
        // this method or its first getView throws.
        if (layoutResId == 0) {
            throw new IllegalStateException(
                    "You must override this method (createView) or start adapter with item_sortlistview layout resource id"
            );
        } else {
            return inflater.inflate(layoutResId, parent, false);
        }
    }
}

/*
 * Base for list row holders that keep their row view so subclasses can look up children by id.
 */
package unnamed;

import android.view.View;

/**
 * Holder for ArrayListAdapter rows; it keeps the row view for typed lookups.
 */
public abstract class ArrayListViewHolder {

    protected View view;

    public ArrayListViewHolder(View view) {
        this.view = view;
    }

    /**
     * The cast is unchecked; a wrong type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        // The result type comes from the assignment, so TextView t = findView(id) needs no cast.
        return (V) this.view.findViewById(id);
    }
}

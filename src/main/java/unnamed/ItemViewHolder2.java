package unnamed;

import android.view.View;

/**
 * Holder for ArrayListAdapter rows; it keeps the row view for typed lookups.
 */
public abstract class ItemViewHolder2 {

    protected View view;

    public ItemViewHolder2(View view) {
        this.view = view;
    }

    /**
     * The cast is unchecked; a wrong type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) this.view.findViewById(id);
    }
}

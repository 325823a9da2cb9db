/*
 * Base view holder that keeps its item view and offers findView, a lookup cast to whatever View
 * subtype the caller's assignment expects.
 */
package unnamed;

import android.view.View;

public abstract class RecyclerViewHolder extends BaseVideoViewHolder {

    protected View view;

    public RecyclerViewHolder(View view) {
        super(view);
        this.view = view;
    }


    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) view.findViewById(id);
    }
}

package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The base for selectable list rows. The adapter calls bindItem for data and setSelected to change
 * only the selection look.
 */
public abstract class BaseItemHolder<T> extends RecyclerView.ViewHolder {
    public BaseItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Bind properties and states to the view
     * @param dataItem data item of current view
     * @param selected whether the item is selected
     * @param position position of current item
     */
    public abstract void bindItem(T dataItem, boolean selected, int position);

    public abstract void setSelected(boolean selected);
}

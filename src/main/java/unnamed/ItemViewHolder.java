/*
 * Wraps an item view for a RecyclerView adapter without adding any fields.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View logoContainer) {
        super(logoContainer);
    }
}

/*
 * Wraps a divider row's view as a RecyclerView holder; no child views are looked up.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class DividerHolder extends RecyclerView.ViewHolder {
    DividerHolder(View itemView) {
        super(itemView);
    }
}

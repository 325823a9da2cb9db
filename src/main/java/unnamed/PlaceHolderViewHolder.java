/*
 * A ViewHolder with no binding logic. The Context constructor wraps a new empty View, and the
 * other constructor takes a ready item view.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain holder: an empty view for item types an adapter does not know, or the given item view.
 */
public class PlaceHolderViewHolder extends RecyclerView.ViewHolder {

    public PlaceHolderViewHolder(Context context) {
        super(new View(context));
    }

    public PlaceHolderViewHolder(View itemView) {
        super(itemView);
    }
}

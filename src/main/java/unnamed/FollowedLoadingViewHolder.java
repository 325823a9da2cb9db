/*
 * Lets a RecyclerView adapter hold a loading row, passing its view straight to the base holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Carries no state or bindings; the row shows whatever layout itemView was inflated from.
 */
public class FollowedLoadingViewHolder extends RecyclerView.ViewHolder {
    public FollowedLoadingViewHolder(View itemView) {
        super(itemView);
    }
}

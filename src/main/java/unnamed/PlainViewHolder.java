/*
 * A bare RecyclerView view holder that only wraps the given view.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlainViewHolder extends RecyclerView.ViewHolder {

    public PlainViewHolder(View view) {
        super(view);
    }

}

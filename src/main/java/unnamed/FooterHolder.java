/*
 * Wraps a list footer row's view as a RecyclerView holder, with no child views.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterHolder extends RecyclerView.ViewHolder {
    public FooterHolder(View itemView) {
        super(itemView);
    }
}

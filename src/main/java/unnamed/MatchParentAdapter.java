/*
 * Makes every item view bound by a subclass fill the RecyclerView in both width and height,
 * creating layout params when the view has none; subclasses that override onBindViewHolder must
 * call super to keep this.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class MatchParentAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    @Override
    public void onBindViewHolder(VH holder, int position) {
        final View view = holder.itemView;
        ViewGroup.LayoutParams lp = null;
        if (null == view.getLayoutParams()) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        view.setLayoutParams(lp);
    }
}

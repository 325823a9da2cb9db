/*
 * Base RecyclerView holder: the Context constructor wraps a freshly made View set to GONE, giving
 * a row that takes no space, while subclasses pass their own inflated view.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 隐藏的ViewHolder
 */
public class BaseVideoViewHolder extends RecyclerView.ViewHolder {
    public BaseVideoViewHolder(Context context) {
        super(createPlaceholderView(context));
    }

    public BaseVideoViewHolder(View itemView) {
        super(itemView);
    }

    private static View createPlaceholderView(Context context) {
        View placeholder = new View(context);
        placeholder.setVisibility(View.GONE);
        return placeholder;
    }
}

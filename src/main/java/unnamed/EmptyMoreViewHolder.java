/*
 * Holds an empty-list row whose follow-add button runs the click listener given to the
 * constructor; the listener is also kept in a field.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.news.R;

/**
 * View Holder for empty more view
 */
public class EmptyMoreViewHolder extends RecyclerView.ViewHolder {
    View.OnClickListener clickListener;

    public EmptyMoreViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        itemView.findViewById(R.id.follow_add_btn).setOnClickListener(clickListener);
    }
}

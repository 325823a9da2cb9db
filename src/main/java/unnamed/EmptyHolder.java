/*
 * Caches the image and hint text views of the empty-list row so an adapter can set them when a
 * list has no items.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

public class EmptyHolder extends RecyclerView.ViewHolder {
    ImageView emptyImage;
    TextView hintView;

    public EmptyHolder(View itemView) {
        super(itemView);
        emptyImage = (ImageView)itemView.findViewById(R.id.empty_view);
        hintView = (TextView)itemView.findViewById(R.id.empty_hint);
    }
}

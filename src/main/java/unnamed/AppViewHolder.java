/*
 * Holds the views of one app-management tile: the name, network icon, delete badge and new-dot
 * badge, found once when the row is created so the adapter can bind them directly.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

public class AppViewHolder extends RecyclerViewHolder {
    public TextView nameView;
    public YdNetworkImageView iconView;
    public ImageView deleteIcon;
    public ImageView dotIcon;

    public AppViewHolder(View view) {
        super(view);
        nameView = (TextView)findView(R.id.txt_item_appmanage_name);
        iconView = (YdNetworkImageView)findView(R.id.img_item_appmanage_icon);
        // With a zero animation duration, recycled tiles show their new image without a fade.
        iconView.setAnimationDuration(0);
        deleteIcon = (ImageView)findView(R.id.img_item_appmanage_editdelete);
        dotIcon = (ImageView)findView(R.id.img_item_appmanage_newdot);
    }

    /**
     * The adapter hides or shows whole tiles through this root view.
     */
    public View getItemView() {
        return view;
    }
}

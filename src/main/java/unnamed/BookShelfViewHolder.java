/*
 * Looks up the cover, check mark and name views of one bookshelf cell once. The cover and name
 * views are exposed directly, while the check mark changes only through setCheckVisible and
 * setChecked.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

public class BookShelfViewHolder extends ArrayListViewHolder {

    public YdNetworkImageView coverView;
    private ImageView checkView;
    public TextView nameView;

    public BookShelfViewHolder(View v) {
        super(v);

        coverView = (YdNetworkImageView) findView(R.id.img_item_bookshelf_pic);
        checkView = (ImageView) findView(R.id.img_item_bookshelf_check);
        nameView = (TextView) findView(R.id.txt_item_bookshelf_name);
    }

    public void setCheckVisible(boolean show) {
        // GONE also frees the check mark's layout space.
        checkView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        checkView.setImageResource(checked ?
                R.drawable.bookshelf_checked : R.drawable.bookshelf_unchecked);
    }

}

/*
 * Keeps the row's root view as itemView so the chapter adapter can set or clear its click
 * listener, and also holds the chapter name view.
 */
package unnamed;

import android.view.View;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdTextView;

public class ChapterViewHolder extends ArrayListViewHolder {

    public YdTextView indexText;
    public View itemView;

    public ChapterViewHolder(View v) {
        super(v);

        itemView = v;
        indexText = (YdTextView)findView(R.id.txt_item_bookinfo_index);
    }

}

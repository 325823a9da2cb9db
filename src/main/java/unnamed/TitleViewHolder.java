/*
 * Fills a section header row with a title and an icon resource.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView iconView;

    public TitleViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title_text);
        iconView = (ImageView) itemView.findViewById(R.id.title_icon);
    }


    /**
     * Expects a non-null item; the icon is set straight from its resource id.
     */
    public void bind(AudioTitleItem item){
        titleView.setText(item.title);
        iconView.setImageResource(item.iconRes);
    }
}

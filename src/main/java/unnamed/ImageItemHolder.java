/*
 * Holds the picture and delete-icon views of one image cell, found by id once when the holder is
 * created so binding code can set them directly.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

/**
 * JokePublishAdapter中图片item对应的ViewHolder
 */
public class ImageItemHolder extends ArrayListViewHolder {
    /**
     * item布局内的view
     */
    YdNetworkImageView pictureView;
    ImageView deleteView;
    public ImageItemHolder(View itemView) {
        super(itemView);
        pictureView = (YdNetworkImageView) findView(R.id.img_item_jokepublish_pic);
        deleteView = (ImageView) findView(R.id.img_item_jokepublish_delete);
    }
}

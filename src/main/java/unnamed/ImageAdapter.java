/*
 * Acts as the bridge between PicContainer and image loading. PicContainer asks createImageView for
 * each cell's view, calls displayImage once the cell is laid out, and reports taps through
 * onImageClick with the cell's position and the whole item list.
 */
package unnamed;

import android.content.Context;

import com.wellatro.news.image.YdNetworkImageView;

import java.util.List;

/**
 * Supplies PicContainer with its image views: makes each cell's view, loads one item into it and
 * answers taps. Subclasses load the item in bindImage and may handle taps in onImageClick.
 */
public abstract class ImageAdapter<T> {

    /** Called by PicContainer once a cell is laid out. */
    public void displayImage(Context context, YdNetworkImageView view, T item) {
        // This is the only path to bindImage, so a subclass that overrides displayImage must still
        // load the item itself.
        bindImage(context, view, item);
    }

    /**
     * Called on each layout of a cell, so the same view may be bound again with a different item.
     */
    protected abstract void bindImage(Context context, YdNetworkImageView view, T item);

    /** A plain network image view; cells are sized and placed by PicContainer. */
    public YdNetworkImageView createImageView(Context context) {
        return new YdNetworkImageView(context);
    }

    /** Taps do nothing unless a subclass says otherwise. */
    public void onImageClick(Context context, YdNetworkImageView view, int position, List<T> items) {
    }
}

/*
 * Copies the given items into its own list at construction, so later changes to the caller's list
 * do not show here. A null list gives an empty one.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The pictures of a picture channel, handed to the article page that pages through them.
 */
public class PictureDataSource extends DataSource {
    private final ArrayList<NewsItem> pictureItems = new ArrayList<NewsItem>();

    public PictureDataSource(ArrayList<? extends NewsItem> items) {
        if (items != null) {
            pictureItems.addAll(items);
        }
    }

    /**
     * The internal list itself is returned, not a copy, so callers share it.
     */
    public ArrayList<NewsItem> getPictureItems() {
        return pictureItems;
    }
}

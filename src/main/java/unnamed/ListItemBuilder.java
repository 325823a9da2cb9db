/*
 * Converts news items into typed rows for NewsCardAdapter and holds the column count the grid
 * layouts use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListItemBuilder {
    /**
     * Read by the fragment for the column count of layout type 4.
     */
    public static int spanCount = 2;

    // 视图类型: 5 视频, 3 homeboy, 4 图片
    public static ArrayList<ListItem> toListItems(List<NewsItem> newsItems) {
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        if (newsItems != null) {
            for (int i = 0; i < newsItems.size(); i++) {
                NewsItem newsItem = newsItems.get(i);
                // Each check is separate, so an item is added once per matching rule; items
                // matching none, such as videos that are not playable or whose displayType is not
                // 25, are dropped.
                if ((newsItem instanceof VideoItem) && ((VideoItem) newsItem).isPlayable() && ((VideoItem) newsItem).displayType == 25) {
                    listItems.add(new ListItem(5, newsItem));
                }
                if (newsItem instanceof GalleryItem) {
                    listItems.add(new ListItem(3, newsItem));

                }

                if (newsItem instanceof BeautyItem) {
                    listItems.add(new ListItem(4, newsItem));
                }


            }
        }
        return listItems;
    }

}

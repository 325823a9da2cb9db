/*
 * Pairs a view-type code with the news item shown in that row.
 */
package unnamed;

public class ListItem {
    public final int viewType;
    public NewsItem data;

    public ListItem(int viewType, NewsItem data) {
        this.viewType = viewType;
        this.data = data;
    }
}

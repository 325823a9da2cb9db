/*
 * Mutable holder for the channel, document and text of a favorite.
 */
package unnamed;

public class FavoriteData {
    public String channelId;
    public String docId;
    public String content;
}

/*
 * Gives access to an item's we-media author info and display flag, which FeedItemBuilder uses for
 * header rows and spacing decisions.
 */
package unnamed;

public interface WeMediaCard {
    ChannelInfo2 getWeMediaInfo();
    boolean isDisplayFlag();
}

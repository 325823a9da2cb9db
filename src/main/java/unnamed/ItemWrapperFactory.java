/*
 * Picks share content for an item by testing its type in a fixed order, so the first matching
 * check wins; items that are already share content pass through unchanged, and null or unknown
 * items give null.
 */
package unnamed;

public class ItemWrapperFactory {

    public static ShareContent wrap(Object item) {
        if (item instanceof ChannelInfo2) {
            return new ChannelShareData((ChannelInfo2) item);
        }
        if (item instanceof JokeItem) {
            return new JokeShareContent((JokeItem) item);
        }
        if (item instanceof BeautyItem) {
            return new BeautyShareContent((BeautyItem) item);
        }
        if (item instanceof AudioItem2) {
            return new WeixinShareData((AudioItem2) item);
        }
        if (item instanceof NewsItem) {
            // Reached only for news items, so a video item is wrapped as video content instead of
            // article content.
            if (item instanceof VideoItem) {
                return new VideoShareContent((VideoItem) item);
            }
            return new ArticleShareContent((NewsItem) item);
        }
        if (item instanceof ImageShareItem) {
            return new ImageShareContent((ImageShareItem) item);
        }
        if (item instanceof ShareContent) {
            return (ShareContent) item;
        }
        return null;
    }
}

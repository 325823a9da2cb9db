/*
 * A large-picture card. Its initializer fixes type 11 and dtype 6. bind copies another news item
 * into it, taking that item's summary as the caption and, from an article item, its image lists.
 */
package unnamed;

import java.io.Serializable;

/**
 * A single large picture card (dtype 6) with its caption and picture size.
 */
public class BeautyItem extends ArticleItem2 implements Serializable {
    public String caption;
    public int imageWidth;
    public int imageHeight;

    {
        type = 11;
        dtype = 6;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.Beauty;
    }

    /** Takes over the document fields of item; with all, its counters and user state too. */
    public void bind(NewsItem item, boolean all) {
        copyFrom(item, true);
        // Set after copyFrom, so the source's type and displayType replace the initializer's 11.
        type = item.type;
        displayType = item.displayType;
        caption = item.summary;
        if (item instanceof ArticleItem2) {
            ArticleItem2 article = (ArticleItem2) item;
            imageUrls = article.imageUrls;
            images = article.images;
        }
        // Without all, the counters are zeroed after the copy, so a source with 12 comments gives
        // a commentCount of 0.
        if (!all) {
            commentCount = 0;
            likeCount = 0;
        }
    }
}

package unnamed;

import java.io.Serializable;

/**
 * A promotion of the media accounts with its title picture.
 */
public class PromotionItem extends NewsItem implements Serializable {
    public String imageTitleUrl;
}

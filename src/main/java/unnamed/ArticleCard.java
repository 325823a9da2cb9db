package unnamed;

import java.io.Serializable;

/**
 * An article that opens in the picture viewer; subType tells its picture layout.
 */
public class ArticleCard extends NewsItem2 implements Serializable {
    public int subType;
}

package unnamed;

/**
 * A document shown in the article page's web view.
 */
public class RichArticleItem extends NewsItem {
}

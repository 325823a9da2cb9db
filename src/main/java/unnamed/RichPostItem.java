/*
 * Adds a single public flag, pub, to the NewsItem fields.
 */
package unnamed;

/**
 * A document shown in the article page's web view.
 */
public class RichPostItem extends NewsItem {
    public boolean pub;
}

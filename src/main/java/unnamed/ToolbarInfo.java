/*
 * Holds the header data a content page shows; the constructor leaves backgroundUrl null, so it
 * must be assigned separately.
 */
package unnamed;

/**
 * The header a content page shows in its toolbar: a title, a logo, a slogan and the picture behind it.
 */
public class ToolbarInfo implements ContentItem {
    public String title;
    public String logoUrl;
    public String slogan;
    public String backgroundUrl;

    public ToolbarInfo(String title, String logoUrl, String slogan) {
        this.title = title;
        this.logoUrl = logoUrl;
        this.slogan = slogan;
    }
}

/*
 * A plain holder of a preloaded image's url, local path and keep flag, set through the constructor
 * and public for direct change.
 */
package unnamed;

/**
 * A static image downloaded ahead of use: its url and, once downloaded, its local path.
 */
public class PreloadItem {
    public String url;
    public String path;
    public boolean keep;

    public PreloadItem(String url, String path, boolean keep) {
        this.url = url;
        this.path = path;
        this.keep = keep;
    }
}

/*
 * Plain data holder pairing an id with a URL and a path, built either through the three-argument
 * constructor or through the empty constructor and setters.
 */
package unnamed;

public class CacheRecord {

    /**
     * Boxed Long, so it stays null in a record made by the empty constructor until setId is
     * called.
     */
    private Long id;

    private String url;

    private String path;

    public CacheRecord() {
        // this constructor deliberately left empty
    }

    public CacheRecord(Long id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return this.path;
    }
    public void setPath(String path) {
        this.path = path;
    }

}

/*
 * Holds a nullable Long id, a name and a size; after construction only the id can change, through
 * setId.
 */
package unnamed;

public class CacheEntry {

    private Long id;
    private String name;
    private long size;

    public CacheEntry() {}

    public CacheEntry(Long id, String name, long size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}

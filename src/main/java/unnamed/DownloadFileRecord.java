/*
 * Mutable record of a downloaded file: a nullable Long id, source url, local path and size, each
 * with a getter and setter. The no-argument constructor leaves the id and strings null and the
 * size 0.
 */
package unnamed;

public class DownloadFileRecord {

    private Long id;
    private String url;
    private String localPath;
    private long size;

    public DownloadFileRecord() {
    }

    public DownloadFileRecord(Long id, String url, String localPath, long size) {
        this.id = id;
        this.url = url;
        this.localPath = localPath;
        this.size = size;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

/*
 * Plain record for one download, keyed by url in DownloadManager2. It holds the target file as dir
 * plus name, the size and progress counters, a modification time and a free-form tag. The numeric
 * fields are boxed, so they can be null until set. Nothing here derives progress from the sizes.
 */
package unnamed;

public class DownloadEntity {
    private String url; //下载url
    private String dir; //本地保存地址
    private String name; //本地保存名字

    private Long totalSize; //文件总长度
    private Long downloadedSize; //已下载长度
    private Float progress; //下载进度百分比
    private Long lastModified; //文件最后修改时间

    private String tag; //标识

    /**
     * DownloadManager2.addTask uses this constructor and then sets only url, dir and name, so
     * every other field starts as null.
     */
    public DownloadEntity() {
    }

    /**
     * Arguments follow field order. Swapping totalSize and downloadedSize still compiles because
     * both are Long, so check the order carefully.
     */
    public DownloadEntity(String url, String dir, String name, Long totalSize, Long downloadedSize, Float progress, Long lastModified, String tag) {
        this.url = url;
        this.dir = dir;
        this.name = name;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.progress = progress;
        this.lastModified = lastModified;
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(Long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public Float getProgress() {
        return progress;
    }

    /**
     * Stored exactly as given; no setter recomputes it from downloadedSize and totalSize.
     */
    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

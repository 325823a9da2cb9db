/*
 * A plain record with one field per stored value and no logic of its own; the DAO and the download
 * code read and write it only through the getters and setters.
 */
package unnamed;

/**
 * Record of one YdDownloadManager task, keyed by url (the timed url when the task has a timeout).
 * Stored by the yddownload DownloadEntityDao so an unfinished task can be started again.
 */
public class YdDownloadEntity {
    private String url; //下载url
    private String fileName; //本地保存名字
    private String title; //任务标题
    private long timeout; //链接有效期, 0 = 永久有效
    private String filePath; //本地保存路径
    private long updateTime; //最后更新时间

    /**
     * This constructor lets code create an empty record first and fill it through the setters.
     */
    public YdDownloadEntity() {
    }

    /**
     * Fills every field in one call, taking the arguments in the order the fields are declared.
     */
    public YdDownloadEntity(String url, String fileName, String title, long timeout, String filePath, long updateTime) {
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.timeout = timeout;
        this.filePath = filePath;
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

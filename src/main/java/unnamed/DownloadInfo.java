/*
 * Holds one item behind the VideoInfo interface, keeping each value in a private field whose name
 * often differs from the accessor that reaches it, so the getter and setter pair, not the field
 * name, defines what a value means. For example setDescription fills title, which getPrimaryUrl,
 * getThumbnail and isPrimaryUnavailable read, while setTitle fills name, which getTitle,
 * getVideoId and getFallbackUrl return. Strings start as "" rather than null, and only setTitle
 * converts null; the other setters store exactly what they are given. State belongs to the
 * instance alone and no call order is required.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo implements VideoInfo {
    /**
     * Set only through setTitle, which stores "" for null, so getTitle, getVideoId and
     * getFallbackUrl never return null from it.
     */
    private String name = "";

    /**
     * Set by setUrl; getUrl and getCoverUrl both return it.
     */
    private String url = "";

    /**
     * Set by setCategory; both getCategory and getSource return it.
     */
    private String localPath = "";

    /**
     * Holds whatever setDuration or setStartTime stored last; only getDuration reads it.
     */
    private long fileSize = 0;

    private String version = "";

    /**
     * Written by setDescription and read by getPrimaryUrl and getThumbnail; when empty or null,
     * isPrimaryUnavailable returns true.
     */
    private String title = "";

    /**
     * Written by setAuthor and returned by getDescription.
     */
    private String md5 = "";

    private long updateTime = 0;

    /**
     * Starts as UNKNOWN until setType is called; getType returns it.
     */
    private VideoType state = VideoType.UNKNOWN;

    /**
     * Written by setQuality and read by getTag; getQuality returns version instead.
     */
    private String message = "";

    private int priority = 0;

    private int retryCount = 0;

    /**
     * Written by setBitrate and read back through getEndTime.
     */
    private long startTime = 0;

    /**
     * Written by setPosition and read back through getSize.
     */
    private long endTime = 0;

    /**
     * Written by setSize and read back through getStartTime.
     */
    private long downloadedBytes = 0;

    /**
     * Backs setAutoPlay and isAutoPlay; false until set.
     */
    private boolean paused = false;

    /**
     * Backs setLive and isLive; false until set.
     */
    private boolean selected;

    private NewsItem extra;

    /**
     * Starts empty and non-null, but setRelatedVideos replaces it by reference, so a null passed
     * there is what getRelatedVideos returns and later changes to the caller's list show here.
     */
    private List<VideoInfo> subTasks = new ArrayList<>();

    private String videoUrl = "";

    private boolean active;

    @Override
    public String getCategory() {
        return localPath;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    /**
     * The stream's source URL (set with setDescription, the same as getThumbnail, which
     * VideoPlayerManager uses as the video's id).
     */
    @Override
    public String getPrimaryUrl() {
        return title;
    }

    /**
     * The key URL (set with setTitle): a downloaded copy's path, or the URL to play instead.
     */
    @Override
    public String getFallbackUrl() {
        return name;
    }

    @Override
    public boolean isPrimaryUnavailable() {
        // Checks title, not name: true when no source URL was set with setDescription, or it was
        // set to null or "".
        return TextUtils.isEmpty(title);
    }

    /**
     * No video starts muted.
     */
    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setDuration(long duration) {
        this.fileSize = duration;
    }

    @Override
    public String getVideoId() {
        return name;
    }

    @Override
    public void setTitle(String title) {
        // Null becomes "" so all three readers of name get a non-null string.
        if (null == title) {
            this.name = "";
        } else {
            this.name = title;
        }
    }

    @Override
    public String getCoverUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public VideoType getType() {
        return state;
    }

    @Override
    public void setType(VideoType type) {
        this.state = type;
    }

    @Override
    public String getSource() {
        return localPath;
    }

    @Override
    public void setCategory(String category) {
        this.localPath = category;
    }

    @Override
    public long getDuration() {
        return fileSize;
    }

    @Override
    public void setStartTime(long startTime) {
        this.fileSize = startTime;
    }

    @Override
    public String getQuality() {
        return version;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.version = subtitle;
    }

    @Override
    public String getDescription() {
        return md5;
    }

    @Override
    public void setAuthor(String author) {
        this.md5 = author;
    }

    @Override
    public String getThumbnail() {
        return title;
    }

    @Override
    public void setQuality(String quality) {
        this.message = quality;
    }

    @Override
    public String getTag() {
        return message;
    }

    @Override
    public void setWidth(int width) {
        this.priority = width;
    }

    @Override
    public int getWidth() {
        return priority;
    }

    @Override
    public void setHeight(int height) {
        this.retryCount = height;
    }

    @Override
    public int getHeight() {
        return retryCount;
    }

    @Override
    public void setDescription(String description) {
        this.title = description;
    }

    @Override
    public boolean isShowing() {
        // Returns false whatever state or flags have been set.
        return false;
    }

    @Override
    public boolean isLive() {
        return selected;
    }

    @Override
    public void setEndTime(long endTime) {
        this.updateTime = endTime;
    }

    @Override
    public void setLive(boolean live) {
        this.selected = live;
    }

    @Override
    public void setStream(NewsItem stream) {
        this.extra = stream;
    }

    @Override
    public NewsItem getStream() {
        return extra;
    }

    @Override
    public void setRelatedVideos(List<VideoInfo> relatedVideos) {
        this.subTasks = relatedVideos;
    }

    @Override
    public List<VideoInfo> getRelatedVideos() {
        return subTasks;
    }

    @Override
    public void setSize(long size) {
        this.downloadedBytes = size;
    }

    @Override
    public long getStartTime() {
        return downloadedBytes;
    }

    @Override
    public void setBitrate(long bitrate) {
        this.startTime = bitrate;
    }

    @Override
    public long getEndTime() {
        return startTime;
    }

    @Override
    public void setPosition(long position) {
        this.endTime = position;
    }

    @Override
    public long getSize() {
        return endTime;
    }

    @Override
    public boolean isAutoPlay() {
        return paused;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.paused = autoPlay;
    }

}

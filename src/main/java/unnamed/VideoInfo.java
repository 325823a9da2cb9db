/*
 * Describes one playable video for the player: ids, text, size, timing, URLs, autoplay and live
 * flags, and the feed item it came from, with setters that let callers change it after creation.
 * VideoPlayerManager uses getThumbnail as the video id when it records and compares the current
 * video, and getType to choose which presenter plays it.
 */
package unnamed;

import java.util.List;

public interface VideoInfo extends FloatViewStatus {
    /**
     * In VideoPlayerManager, VR and VR_FULL pick the VR presenter, ARTICLE_STICK and
     * ARTICLE_SCROLL the continuous one, and every other value the normal one.
     */
    enum VideoType {
        UNKNOWN,
        FLOW, // 信息流
        LARGE, // 视频列表页
        ARTICLE_STICK, //文章页吸底
        ARTICLE_SCROLL, //文章页滑动
        IMMERSE, //沉浸列表页
        AD_FLOW, // 广告信息流
        AD_LARGE, // 广告视频列表页
        AD_ARTICLE, // 广告文章页的
        VR,
        VR_FULL,
    }
    String getVideoId();

    String getCategory();

    String getTitle();

    String getDescription();

    long getDuration();

    String getCoverUrl();

    String getThumbnail();

    void setType(VideoType type);

    VideoType getType();

    long getStartTime();

    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    long getSize();

    List<VideoInfo> getRelatedVideos();

    void setRelatedVideos(List<VideoInfo> videos);

    void setSubtitle(String subtitle);

    void setDescription(String description);

    void setQuality(String quality);

    void setBitrate(long bitrate);

    void setTitle(String title);

    void setPosition(long position);

    void setSize(long size);

    void setAuthor(String author);

    void setCategory(String category);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getUrl();

    void setUrl(String url);

    /**
     * When autoplay is true, VideoPlayerManager.startVideo refuses to start this video while
     * another is playing or paused.
     */
    void setAutoPlay(boolean autoPlay);

    boolean isAutoPlay();

    void setStream(NewsItem stream);

    NewsItem getStream();

    void setLive(boolean isLive);

    boolean isLive();

    String getSource();

    String getQuality();

    String getTag();

    /**
     * The URL being played: the primary one, or the fallback when the primary cannot play.
     */
    String getVideoUrl();

    void setVideoUrl(String url);

    String getPrimaryUrl();

    String getFallbackUrl();

    boolean isPrimaryUnavailable();

    boolean isMuted();

    void setActive(boolean active);

    void setDuration(long duration);
}

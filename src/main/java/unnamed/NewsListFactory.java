/*
 * Builds the VideoInfo objects the players take from news items by filling a DownloadInfo.
 * createVideoInfo does all the work. The other methods only choose the video type, FLOW for the
 * feed and lists and ARTICLE_STICK for the top of an article, and for lists they map each item in
 * order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns news items (video documents) into the VideoInfo the players take, as VideoParamsFactory
 * does for ads: the key and the source URL are the video's stream URL, the cover is its image.
 */
public class NewsListFactory {

    public static VideoInfo createVideoInfo(NewsItem item, VideoInfo.VideoType type) {
        DownloadInfo info = new DownloadInfo();
        String url = null;
        String cover = item.imageUrl;
        // Only a VideoItem supplies a stream URL and playback data. For any other NewsItem, url
        // stays null, the live, start time and size setters are not called, and imageUrl is the
        // cover.
        if (item instanceof VideoItem) {
            VideoItem video = (VideoItem) item;
            url = video.videoUrl;
            // videoImage replaces imageUrl as the cover only when it is present; a null videoImage
            // keeps the card image.
            if (video.videoImage != null) {
                cover = video.videoImage;
            }
            info.setLive(video.live);
            info.setStartTime(video.duration);
            info.setWidth(video.videoWidth);
            info.setHeight(video.videoHeight);
        }
        info.setTitle(url);
        info.setDescription(url);
        info.setUrl(cover);
        // the title and the picture the players and their lists show (getSource, getTag)
        info.setCategory(item.title);
        info.setQuality(cover);
        info.setType(type);
        info.setStream(item);
        return info;
    }

    /**
     * A video card in the feed.
     */
    public static VideoInfo buildParams(NewsItem item) {
        return createVideoInfo(item, VideoInfo.VideoType.FLOW);
    }

    /**
     * The video at the top of an article page.
     */
    public static VideoInfo toVideoInfo(NewsItem item) {
        return createVideoInfo(item, VideoInfo.VideoType.ARTICLE_STICK);
    }

    public static List<VideoInfo> toVideoInfoList(List<? extends NewsItem> items) {
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        // A null list gives an empty list, never null. Otherwise the output has one VideoInfo per
        // item, in the input order.
        if (items != null) {
            for (NewsItem item : items) {
                videos.add(createVideoInfo(item, VideoInfo.VideoType.FLOW));
            }
        }
        return videos;
    }

    /**
     * Related videos, as the player's recommendation panel shows them.
     */
    public static List<VideoInfo> create(List<? extends NewsItem> items) {
        return toVideoInfoList(items);
    }
}

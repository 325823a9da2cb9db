/*
 * An ordered list of VideoInfo items with one marked as current, also exposing FloatViewStatus.
 */
package unnamed;

import java.util.List;

public interface VideoPlaylist extends FloatViewStatus {

    VideoInfo getCurrentVideo();

    void setCurrentVideo(VideoInfo video);

    void setVideos(List<VideoInfo> videos);

    List<VideoInfo> getVideos();

    void addVideo(VideoInfo video);
}

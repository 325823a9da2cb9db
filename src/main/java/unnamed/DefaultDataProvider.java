/*
 * Null-object playlist: the setters and addVideo discard their input, getVideos returns a new
 * empty list on each call, and the current video is always the same empty DefaultVideoInfo.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The empty playlist a presenter starts with: its current video is the empty video and nothing can
 * be added to it. A presenter replaces it with a PlaylistDataProvider on the first play.
 */
public class DefaultDataProvider implements VideoPlaylist {
    private final VideoInfo current = new DefaultVideoInfo();

    @Override
    public VideoInfo getCurrentVideo() {
        // The same instance on every call, created together with the provider.
        return current;
    }

    @Override
    public void setCurrentVideo(VideoInfo video) {
    }

    @Override
    public void setVideos(List<VideoInfo> videos) {
    }

    @Override
    public List<VideoInfo> getVideos() {
        return new ArrayList<VideoInfo>();
    }

    @Override
    public void addVideo(VideoInfo video) {
    }

    @Override
    public boolean isShowing() {
        return true;
    }
}

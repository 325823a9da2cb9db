/*
 * Holds a current video and a list of videos for a presenter. Nothing here links the two, and
 * isShowing always reports false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A presenter's playlist: the current video and the videos played before it, in order.
 */
public class PlaylistDataProvider implements VideoPlaylist {
    private VideoInfo current;
    /**
     * Starts as an empty list, not null.
     */
    private List<VideoInfo> videos = new ArrayList<VideoInfo>();

    public PlaylistDataProvider(VideoInfo first) {
        current = first;
    }

    @Override
    public VideoInfo getCurrentVideo() {
        return current;
    }

    @Override
    public void setCurrentVideo(VideoInfo video) {
        current = video;
    }

    @Override
    public void setVideos(List<VideoInfo> videos) {
        // Keeps the caller's list itself, so a later addVideo appends to that list.
        this.videos = videos;
    }

    @Override
    public List<VideoInfo> getVideos() {
        return videos;
    }

    @Override
    public void addVideo(VideoInfo video) {
        videos.add(video);
    }

    @Override
    public boolean isShowing() {
        return false;
    }
}
